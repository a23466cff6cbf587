package app.text;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

public class LicenseVerifierTest {
    @After
    public void noFile() {
        LicenseVerifier.licensePath = null;
    }

    @Test
    public void refusesLicenceStringAndFile() throws Exception {
        // a well-formed runtime licence (128 hex digits, type V) and a licence file entry for any machine (type Z)
        StringBuilder code = new StringBuilder("41424344455630");
        while (code.length() < 128)
            code.append("3F");
        assertThrows(RuntimeException.class, () -> LicenseVerifier.enforceLicense(0, LicenseVerifier.class, code.toString()));

        File file = File.createTempFile("licence", ".ini");
        file.deleteOnExit();
        Files.write(file.toPath(), (LiteralTable.formatTriple10(461, 20, 51) + LicenseVerifier.licenseFile + "]\n"
                + "@=ABCDEZ1234567890ABCDEF1234567890ABCDEF12\n*=" + code + "\n\n").getBytes(StandardCharsets.US_ASCII));
        LicenseVerifier.licensePath = file.getPath();
        assertThrows(RuntimeException.class, () -> LicenseVerifier.enforceLicense(0, LicenseVerifier.class, null));
    }
}
