package app.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class LicenseVerifier extends LicenseUtils {
    public static String licensePath;
    public static final String licenseFile = LiteralTable.formatTriple10(487, 27, 14);

    public static void initKeyBytes(byte[] out) {
        out[0] = 'P';
        out[1] = 'L';
        out[2] = 'A';
        out[3] = 'C';
        out[4] = 'E';
        out[5] = 'H';
        out[6] = 'O';
        out[7] = 'L';
        out[8] = 'D';
        out[9] = 'E';
        out[10] = 'R';
        out[11] = 'K';
        out[12] = 'E';
        out[13] = 'Y';
        out[14] = '0';
        out[15] = '0';
        LicenseUtils.addOffset(out, (byte) 71, (byte) 86);
    }

    public static int validateLicense(int taskId, Class callerClass, byte[] input) {
        byte[] buf = new byte[17];
        int code;
        if (input == null) {
            return 18;
        }
        initKeyBytes(buf);
        if (input.length - 1 < 128) {
            code = 17;
        } else {
            byte[] temp1 = new byte[40];
            byte[] temp2 = new byte[9];
            byte[] temp3 = new byte[16];
            int i = 0;
            boolean invalid = false;
            byte[] input2 = input;
            // decode the 128 hex digits in place into 64 bytes
            while (true) {
                if (i >= 64) {
                    break;
                }
                byte b = input2[i * 2];
                byte result = 0;
                if (b >= 48 && (b & 255) <= 57) {
                    result = (byte)((b - 48) << 4);
                } else if (b < 65 || (b & 255) > 70) {
                    invalid = true;
                } else {
                    result = (byte)((b - 65 + 10) << 4);
                }
                if (invalid) {
                    break;
                }
                byte b2 = input2[i * 2 + 1];
                if (b2 >= 48 && (b2 & 255) <= 57) {
                    result += (byte)(b2 - 48);
                } else if (b2 < 65 || (b2 & 255) > 70) {
                    invalid = true;
                } else {
                    result += (byte)(b2 - 65 + 10);
                }
                if (invalid) {
                    break;
                }
                input2[i] = result;
                i++;
            }
            if (invalid) {
                for (int i2 = 0; i2 < 128; i2++) {
                    input2[i2] = 0;
                }
            }
            input2[64] = 0;

            if (input2[0] == 0) {
                code = 18;
            } else {
                for (int i3 = 0; i3 < 40; i3++) {
                    temp1[i3] = input2[i3];
                }
                for (int i4 = 40; i4 < 49; i4++) {
                    temp2[i4 - 40] = input2[i4];
                }
                for (int i5 = 50; i5 < 62; i5++) {
                    temp3[i5 - 50] = input2[i5];
                }
                code = LicenseUtils.verifyKey(temp1, temp2, temp3, buf);

                if (code == 0) {
                    switch ((char) LicenseUtils.toUpperCase(input2[5])) {
                        case 65:
                        case 66:
                        case 68:
                        case 86:
                            code = 0;
                            break;

                        case 67:
                        case 70:
                            if (taskId == 0 || taskId == (input2[6] - 48) * 10 + input2[7] - 48) {
                                code = 0;
                                break;
                            } else {
                                code = 11;
                                break;
                            }

                        case 88:
                            byte[] machineCode = LicenseUtils.toAsciiBytes(LicenseUtils.computeMachineCode());
                            int j = 0;
                            while (true) {
                                if (j >= 8) {
                                    break;
                                } else if (machineCode[j] == input2[j + 40]) {
                                    j++;
                                } else {
                                    code = 20;
                                    break;
                                }
                            }
                            if (j == 8) {
                                code = LicenseUtils.checkDate(input2);
                                break;
                            }
                            break;

                        case 90:
                            code = LicenseUtils.checkDate(input2);
                            break;

                        default:
                            code = 10;
                            break;
                    }
                }
            }
        }

        if (code == 0) {
            code = ((char) LicenseUtils.toUpperCase(input[5]) == 'V' || (char) LicenseUtils.toUpperCase(input[3]) == '2') ? 0 : 21;
        }

        if (code == 0) {
            if (LicenseUtils.isDefGCode2(LicenseUtils.toUpperCase(input[5]))) {
                final int currentDays = LicenseUtils.daysSince2000(input);
                if (8444 > currentDays) {
                    code = 13;
                }
            }
            if (code != 0) {
                final int daysSince = LicenseUtils.daysSince2000(input);
                final String machineCode = LicenseUtils.computeMachineCode();
                String message = LiteralTable.formatTriple10(48, 25, 69);
                if (callerClass != null) {
                    message = StringBuilderUtil.concatToBuilder(message, " (").append(callerClass.getName()).append(LiteralTable.formatTriple10(73, 7, 111)).toString();
                }
                message = StringBuilderUtil.newBuilder(message).append(LiteralTable.formatTriple10(80, 92, 99)).append(daysSince)
                        .append(LiteralTable.formatTriple10(172, 40, 57)).append(8444).append(LiteralTable.formatTriple10(212, 10, 88))
                        .append(LiteralTable.formatTriple10(222, 86, 125)).append(LiteralTable.formatTriple10(308, 62, 69))
                        .append((char)(code + 65)).append(LiteralTable.formatTriple10(370, 9, 30)).append(machineCode).append("].")
                        .toString();
                throw new RuntimeException(message);
            }
        }
        return code;
    }

    public static int loadLicenseEntry(final String section, final byte[] bytes, final int code, final String[] codeStr, final byte[][] cb) throws IOException {
        byte[] source = new byte[20];
        source[0] = '*';
        source[1] = 0;
        InputStreamReader reader = null;
        String fileName;
        if (LicenseVerifier.licensePath != null && new File(LicenseVerifier.licensePath).exists()) {
            fileName = LicenseVerifier.licensePath;
        } else {
            // look for the license file next to the location this class was loaded from
            fileName = null;
            final String classResource = StringBuilderUtil.newBuilder("/").append(LicenseVerifier.class.getName().replace('.', '/'))
                    .append(LiteralTable.formatTriple10(388, 6, 57)).toString();
            final URL resource = LicenseVerifier.class.getResource(classResource);
            if (resource != null) {
                final String file = resource.getFile();
                final int start = file.startsWith(LiteralTable.formatTriple10(394, 5, 99)) ? 5 : 0;
                final int bang = file.indexOf("!");
                final int end = bang < 0 ? file.length() : bang;
                int pos = file.lastIndexOf(LiteralTable.formatTriple10(399, 14, 108), end);
                if (pos < 0) {
                    pos = file.lastIndexOf(LiteralTable.formatTriple10(413, 10, 120), file.length());
                }
                if (pos < 0) {
                    pos = file.lastIndexOf(classResource, file.length());
                }
                final int slash = file.lastIndexOf("/", pos < 0 ? file.length() : pos);
                if (slash >= 0) {
                    final String candidate = StringBuilderUtil.newBuilder(file.substring(start, slash))
                            .append(LiteralTable.formatTriple10(423, 10, 77)).toString();
                    File licFile = new File(URLDecoder.decode(candidate));
                    if (!licFile.exists()) {
                        final String property = System.getProperty(LiteralTable.formatTriple10(433, 9, 76));
                        if (property != null) {
                            final String separator = File.separator;
                            final String dir = !property.endsWith(separator)
                                    ? StringBuilderUtil.newBuilder(property).append(separator).toString() : property;
                            final String alternative = StringBuilderUtil.newBuilder(dir)
                                    .append(LiteralTable.formatTriple10(442, 10, 66)).append(separator)
                                    .append(LiteralTable.formatTriple10(452, 9, 112)).toString();
                            licFile = new File(URLDecoder.decode(alternative));
                            if (licFile.exists()) {
                                fileName = licFile.getAbsolutePath();
                            }
                        }
                    } else {
                        fileName = licFile.getAbsolutePath();
                    }
                }
            }
            LicenseVerifier.licensePath = fileName;
        }
        if (fileName == null) {
            final ClassLoader loader = LicenseVerifier.class.getClassLoader();
            if (loader != null) {
                final InputStream is = loader.getResourceAsStream(LiteralTable.formatTriple10(379, 9, 56));
                if (is != null) {
                    reader = new InputStreamReader(is);
                }
            }
        } else {
            reader = new FileReader(fileName);
        }
        if (reader == null) {
            return 6;
        }
        final Hashtable licenses = new Hashtable();
        final BufferedReader lRdr = new BufferedReader(reader);
        try {
            String nextLine = null;
            final String title = LiteralTable.formatTriple10(461, 20, 51) + section + ']';
            while ((nextLine = lRdr.readLine()) != null && !nextLine.equals(title)) {
            }
            if (nextLine == null) {
                return 6;
            }
            while ((nextLine = lRdr.readLine()) != null && nextLine.length() != 0) {
                final int idx = nextLine.indexOf("=");
                final String key = nextLine.substring(0, idx), value = nextLine.substring(idx + 1);
                licenses.put(trimChars(key, "\""), trimChars(value, "\""));
            }
        } finally {
            lRdr.close();
        }
        if (!licenses.containsKey("@")) {
            return 6;
        }
        codeStr[0] = (String) licenses.get("@");
        final byte[] codeBytes = LicenseUtils.toAsciiBytes(codeStr[0] + '\u0000');
        cb[0] = codeBytes;
        LicenseUtils.sanitizeCode(codeBytes, 0);

        if (codeBytes[0] == 0) {
            return 7;
        }
        final boolean defCode;
        switch ((char) codeBytes[5]) {
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'G':
            case 'M':
            case 'P':
            case 'S':
            case 'T':
            case 'V':
            case 'X':
            case 'Z':
                defCode = true;
                break;
            default:
                defCode = false;
                break;
        }
        if (!defCode) {
            return 10;
        }
        if (licenses.containsKey(LiteralTable.formatTriple10(481, 3, 86))) {
            final String validationString = (String) licenses.get(LiteralTable.formatTriple10(484, 3, 26));
            final byte[] validationCode = validationString != null ? LicenseUtils.toAsciiBytes(validationString + '\u0000') : null;
            if (validateLicense(code, null, validationCode) == 0) {
                return 0;
            }
        }
        if ((cb[0][5] == 'B' || cb[0][5] == 'Z')) {
            source[0] = '*';
            source[1] = 0;
        } else {
            final String curMachineStr = LicenseUtils.computeMachineCode();
            source = LicenseUtils.toAsciiBytes(curMachineStr);
        }
        final byte[] mCodeBytes;
        try {
            final String cdStr = LicenseUtils.decodeString(source, 0, 8);
            String mCodeStr = null;
            if (cdStr.charAt(0) == '*') {
                mCodeStr = (String)licenses.get("*");
            } else {
                mCodeStr = (String)licenses.get(cdStr);
            }
            if (mCodeStr == null) {
                return 8;
            }
            mCodeBytes = LicenseUtils.toAsciiBytes(mCodeStr + '\u0000');
        }
        catch (Exception ex) {
            return 8;
        }
        int mCode;
        if (source[0] == '*') {
            mCode = LicenseUtils.verifyKey(cb[0], null, mCodeBytes, bytes);
        }
        else {
            mCode = LicenseUtils.verifyKey(cb[0], source, mCodeBytes, bytes);
        }
        if (mCode == 0) {
            mCode = ((char) LicenseUtils.toUpperCase(cb[0][5]) == 'V' || (char) LicenseUtils.toUpperCase(cb[0][3]) == '2') ? 0 : 21;
            if (mCode != 0) {
                return mCode;
            }
        }
        if (mCode == 0) {
            if (LicenseUtils.isDefGCode2(LicenseUtils.toUpperCase(cb[0][5])) && 8444 > LicenseUtils.daysSince2000(cb[0])) {
                return 14;
            }
        }
        if (mCode != 0) {
            return 8;
        }
        return LicenseUtils.checkDate(cb[0]);
    }

    public static String verifyLicense(final int returnVal, final Class callerClass, final int[] exitCode) throws IOException {
        final String[] codeStr = new String[1];
        int exit = 11;
        String message = LiteralTable.formatTriple10(514, 25, 26);
        if (callerClass != null) {
            message = StringBuilderUtil.concatToBuilder(message, " (").append(callerClass.getName()).append(LiteralTable.formatTriple10(539, 11, 104)).toString();
        }
        message = StringBuilderUtil.concat(message, ". ");
        final byte[] bytes = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', 'K', 'E', 'Y', '1', '1' };
        LicenseUtils.addOffset(bytes, (byte) 71, (byte) 86);
        final byte[][] codeBuf = new byte[1][];
        if (returnVal == -1) {
            exitCode[0] = loadLicenseEntry(LicenseVerifier.licenseFile, bytes, returnVal, codeStr, codeBuf);
        } else {
            final int firstCode = loadLicenseEntry(LicenseVerifier.licenseFile, bytes, returnVal, codeStr, codeBuf);
            if (firstCode == 0 && codeBuf[0] != null && LicenseUtils.isDefGCode(codeBuf[0][5])) {
                if (returnVal != (codeBuf[0][6] - '0') * 10 + codeBuf[0][7] - '0') {
                    // fall back to the task specific section
                    final int taskCode = loadLicenseEntry(LicenseVerifier.licenseFile + "\\" + returnVal, bytes, returnVal, codeStr, codeBuf);
                    if (taskCode != 0) {
                        if (taskCode != 6) {
                            exit = taskCode;
                        }
                    }
                    else if (!LicenseUtils.isDefGCode(codeBuf[0][5])) {
                        exit = 10;
                    }
                    else {
                        if (returnVal == (codeBuf[0][6] - '0') * 10 + codeBuf[0][7] - '0') {
                            exit = 0;
                        }
                    }
                } else {
                    exit = 0;
                }
            } else {
                exit = firstCode;
            }
            exitCode[0] = exit;
        }
        if (exitCode[0] != 0) {
            switch (exitCode[0]) {
                case 8: {
                    message += LiteralTable.formatTriple10(550, 171, 7);
                    break;
                }
                case 9: {
                    message += LiteralTable.formatTriple10(721, 211, 93);
                    break;
                }
                case 14: {
                    final int currentDays = LicenseUtils.daysSince2000(codeBuf[0]);
                    message += LiteralTable.formatTriple10(932, 100, 10) + currentDays + LiteralTable.formatTriple10(1032, 39, 13)
                            + 8444 + LiteralTable.formatTriple10(1071, 84, 5);
                    break;
                }
                default: {
                    message += LiteralTable.formatTriple10(1155, 172, 21);
                    break;
                }
            }
            final String machineCode = LicenseUtils.computeMachineCode();
            throw new RuntimeException(message + LiteralTable.formatTriple10(1327, 8, 10) + (char)(65 + exitCode[0]) + LiteralTable.formatTriple10(1335, 10, 8) + machineCode + "].");
        }
        if (LicenseUtils.isXOrZ(codeBuf[0][5])) {
            return null;
        }
        switch (codeBuf[0][5]) {
            case 65:
            case 66:
            case 67:
            case 68:
            case 70:
            case 86:
            case 90: {
                final byte[] key = new byte[16];
                initKeyBytes(key);
                final byte[] cBytes = new byte[129];
                final byte[] fnBytes = LicenseUtils.toAsciiBytes(codeStr[0] + LiteralTable.formatTriple10(1372, 44, 83));
                final byte[] mcBytes = LicenseUtils.toAsciiBytes(LicenseUtils.computeMachineCode());
                cBytes[0] = 0;
                LicenseUtils.sanitizeCode(fnBytes, 0);
                if (fnBytes[0] != 0) {
                    final byte[] mcStr = LicenseUtils.generateKey(fnBytes, mcBytes, key);
                    for (int i = 0; i < 40; ++i) {
                        cBytes[i] = fnBytes[i];
                    }
                    for (int i = 40; i < 48; ++i) {
                        cBytes[i] = mcBytes[i - 40];
                    }
                    for (int i = 50; i < 62; ++i) {
                        cBytes[i] = mcStr[i - 50];
                    }
                    // encode the 64 bytes back into 128 hex digits, from the end so nothing is overwritten early
                    final byte[] hexChars = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
                    for (int i = 63; i >= 0; --i) {
                        final byte b = cBytes[i];
                        cBytes[i * 2 + 1] = hexChars[b & 0xF];
                        cBytes[i * 2] = hexChars[(b >> 4) & 0xF];
                    }
                    cBytes[128] = 0;
                }
                return LicenseUtils.decodeString(cBytes, 0, 128);
            }
            default: {
                return null;
            }
        }
    }

    public static String trimChars(final String s, final String chars) {
        final char[] chr = s.toCharArray();
        int start = 0;
        int end = chr.length;
        while (start < end && chars.indexOf(chr[start]) > -1) {
            ++start;
        }
        while (start < end && chars.indexOf(chr[end - 1]) > -1) {
            --end;
        }
        if (start > 0 || end < chr.length) {
            return s.substring(start, end);
        }
        return s;
    }

    public static void enforceLicense(final int taskId, final Class cls, final String licStr) {
        byte[] licBytes = null;
        if (licStr != null) {
            licBytes = LicenseUtils.toAsciiBytes(licStr + '\u0000');
        }
        if (validateLicense(taskId, cls, licBytes) != 0) {
            try {
                final int[] exitCode = new int[1];
                verifyLicense(taskId, cls, exitCode);
            }
            catch (Exception ex) {
                throw new RuntimeException(ex.getMessage());
            }
        }
    }
}
