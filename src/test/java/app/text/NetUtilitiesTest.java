package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class NetUtilitiesTest {
    @Test
    public void digestHeaderCarriesTheRfc2617Response() {
        // RFC 2617 3.5; the fields hold the values their header labels name
        DigestChallenge d = new DigestChallenge();
        d.setMethodAndUri("Mufasa", "Circle Of Life");
        d.nonce = "testrealm@host.com";
        d.cnonce = "dcd98b7102dd2f0e8b11d0f600bfb0c093";
        d.qop = "auth";
        d.algorithm = StringTable2.joinInts2(4624, 3, 48);
        d.setEntity("GET", "/dir/index.html", null);
        d.uri = "0a4f113b";
        String header = d.buildHeader();
        assertTrue(header.contains("00000001"));
        assertTrue(header.contains("6629fae49393a05397450978507c4ef1\""));
    }

    @Test
    public void proxyHostRulesMatchNamesWildcardsAndPorts() {
        String rules = "*.example.com; 10.0.*; intra*; 8080";
        assertTrue(ProxyConfig2.matchesHostRule(rules, "www.Example.com", 0, null));
        assertTrue(ProxyConfig2.matchesHostRule(rules, "10.0.3.4", 0, null));
        assertTrue(ProxyConfig2.matchesHostRule(rules, "intra", 0, null));
        assertTrue(ProxyConfig2.matchesHostRule(rules, "other", 8080, null));
        assertFalse(ProxyConfig2.matchesHostRule(rules, "example.org", 80, null));
    }

    @Test
    public void filesRotateAndReopenAtLength() throws Exception {
        Path dir = Files.createTempDirectory("rt");
        Files.write(dir.resolve("log00.txt"), "one,".getBytes());
        Files.write(dir.resolve("log01.txt"), "two,".getBytes());
        Files.write(dir.resolve("log02.txt"), "three".getBytes());
        RotatingFileInputStream in = new RotatingFileInputStream(dir.resolve("log??.txt").toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[3];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        assertEquals("one,two,three", out.toString());
        CodedException missing = org.junit.Assert.assertThrows(CodedException.class,
                () -> new RotatingFileInputStream(dir.resolve("none??.txt").toString()));
        assertEquals(4, missing.code);

        String file = dir.resolve("data.bin").toString();
        RandomAccessFile f = new NetworkFileFactory().openFile(file, 0);
        f.write("hello world".getBytes());
        f.close();
        f = new NetworkFileFactory().openFile(file, 5);
        f.write('!');
        f.close();
        assertEquals("hello!", new String(Files.readAllBytes(Path.of(file))));
    }
}
