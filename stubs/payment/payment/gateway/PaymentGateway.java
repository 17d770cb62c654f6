/*
 * Stand-in for the online payment service that checksum hands an order to. A billing service is
 * not rebuilt here: this one takes no money and answers unpaid. Only a test's own call to
 * setPaid may make it answer paid.
 */
package payment.gateway;

public class PaymentGateway {

    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Asks for amount to be paid for orderId; true when paid. */
    public static boolean pay(String orderId, String amount) {
        return paid;
    }
}
