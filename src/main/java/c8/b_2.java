/*
 * Five parameterless String getters and nothing else, so the implementing class alone decides
 * which of them hold values.
 */
package c8;

/**
 * Challenge parameters from the 3DS server's authentication response: d() the ACS transaction id,
 * e() the ACS signed content (ACS URL and ephemeral key, signed); without signed content a() the
 * ACS reference number, b() the 3DS requestor app URL, c() the 3DS server transaction id.
 */
public interface b_2 {
    String a();

    String b();

    String c();

    String d();

    String e();
}
