/*
 * Declares an empty class whose private constructor prevents any instance.
 */
package za.co.lorvivio.lorvivio_mekacc.client;

public final class ClientModEvents {

    private ClientModEvents() {
    }
}
