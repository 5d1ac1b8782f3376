package play.war.backoffice;

/**
 * The store the game was installed from; its platform id is sent with each event.
 */
public enum AndroidStore {
    GooglePlay(Constants.PLATFORM_ID_GOOGLE_PLAY),
    Amazon(Constants.PLATFORM_ID_AMAZON);

    public final int platformId;

    AndroidStore(int platformId) {
        this.platformId = platformId;
    }
}
