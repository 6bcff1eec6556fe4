/*
 * Part of the backend stand-in (see StubServer): shop visits, shop and competitor photos, sales, brief and stock pages.
 */
package stubserver;

class ShopApi {

	static void register(StubServer s) {
	}
}
