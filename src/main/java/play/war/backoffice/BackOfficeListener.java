/*
 * Callback interface whose one method receives a boolean telling whether initialization succeeded.
 */
package play.war.backoffice;

public interface BackOfficeListener {
    void onInitialize(boolean success);
}
