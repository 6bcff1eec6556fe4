/*
 * Part of the backend stand-in (see StubServer): leave, overtime, business trips and fee claims with their approvals.
 */
package stubserver;

class ApprovalApi {

	static void register(StubServer s) {
	}
}
