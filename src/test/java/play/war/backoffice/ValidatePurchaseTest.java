/*
 * Checks validatePurchase against BackendServer's receipts path. The answer is NotValid unless
 * paid is set and both receipt and signature are sent, a receipt without orderId is answered with
 * a null id, and receipt text that is not JSON gets no answer.
 */
package play.war.backoffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.BackendServer;

public class ValidatePurchaseTest extends BackOfficeHarness {
    private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    /**
     * Answers may arrive on another thread, so they go into a blocking queue that the test waits
     * on.
     */
    private final ValidatePurchaseListener listener = (orderId, status) -> answers.add(new Object[]{orderId, status});

    private Object[] answer() throws InterruptedException {
        // Gives null after 10 s without an answer, which then fails the array comparison.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void theReceiptsServerAnswersTheListener() throws Exception {
        BackOffice.appOpen(activity, appId, "p1");
        BackOffice.validatePurchase("{\"orderId\":\"GPA.1\"}", "signature", listener);
        // paid is false here, as openGame left it, so even a complete request is NotValid.
        assertArrayEquals(new Object[]{"GPA.1", ValidationStatus.NotValid}, answer());

        BackendServer.paid = true;
        BackOffice.validatePurchase("{\"orderId\":\"GPA.2\"}", "signature", listener);
        assertArrayEquals(new Object[]{"GPA.2", ValidationStatus.Valid}, answer());
    }

    @Test
    public void aMissingOrderIdOrSignatureIsNotValidAndBadJsonIsNotAnswered() throws Exception {
        BackendServer.paid = true;
        BackOffice.appOpen(activity, appId, "p1");
        BackOffice.validatePurchase("{\"productId\":\"gems\"}", "signature", listener);
        assertArrayEquals(new Object[]{null, ValidationStatus.NotValid}, answer());

        BackOffice.validatePurchase("{\"orderId\":\"GPA.3\"}", null, listener);
        assertArrayEquals(new Object[]{"GPA.3", ValidationStatus.NotValid}, answer());

        BackOffice.validatePurchase("{not json", "signature", listener);
        // A one-second poll that gives null shows the listener was not called at all.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }
}
