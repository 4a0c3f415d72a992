// Stand-in server endpoints for the game's extras: the QR code of the app's pool (a PNG of the
// asked size that the server draws from the pool id) and the check of a GeeTest captcha answer for
// one of its accounts.
package stand.in.server;

import com.geetest.sdk.GT3GeetestUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class GameDesk {

    /** Modules per side of the drawn code. */
    private static final int MODULES = 21;
    private static final int MAX_SIDE = 2048;

    private GameDesk() {
    }

    static void register(final StandInServer server) {
        server.register("/api/sdk/pool/qrcode", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return poolQrCode(params);
            }
        });
        server.register("/api/sdk/verify/geetest", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return verifyGeeTest(server, params);
            }
        });
    }

    /**
     * data.qrcode: a base64 PNG of width x height pixels, a grid of dark modules taken from the
     * SHA-256 of the pool id (the same pool always gets the same picture), with the three corner
     * squares of a QR code. Refused (error 301) without a pool id or with a size out of 1..2048.
     */
    private static String poolQrCode(Map<String, String> params) {
        String poolId = StandInServer.value(params, "pool_id");
        int width = number(StandInServer.value(params, "width"));
        int height = number(StandInServer.value(params, "height"));
        if (poolId.isEmpty() || width < 1 || height < 1 || width > MAX_SIDE || height > MAX_SIDE) {
            return StandInServer.error(301, "a pool id and a size of 1 to " + MAX_SIDE + " pixels are needed", null);
        }
        byte[] bits = sha256(poolId);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        for (int y = 0; y < MODULES; y++) {
            for (int x = 0; x < MODULES; x++) {
                int bit = y * MODULES + x;
                if (corner(x, y) || (!inCornerArea(x, y) && (bits[(bit / 8) % bits.length] >> (bit % 8) & 1) == 1)) {
                    g.fillRect(x * width / MODULES, y * height / MODULES,
                            (x + 1) * width / MODULES - x * width / MODULES, (y + 1) * height / MODULES - y * height / MODULES);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return StandInServer.error(500, "cannot draw the code: " + e, null);
        }
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("pool_id", poolId);
        data.put("qrcode", Base64.getEncoder().encodeToString(png.toByteArray()));
        return StandInServer.envelope(0, "ok", data);
    }

    /** The ring and centre of a 7-module corner square (top left, top right, bottom left). */
    private static boolean corner(int x, int y) {
        if (!inCornerArea(x, y)) {
            return false;
        }
        int cx = x < 7 ? x : x - (MODULES - 7);
        int cy = y < 7 ? y : y - (MODULES - 7);
        boolean ring = cx == 0 || cx == 6 || cy == 0 || cy == 6;
        boolean centre = cx >= 2 && cx <= 4 && cy >= 2 && cy <= 4;
        return ring || centre;
    }

    private static boolean inCornerArea(int x, int y) {
        return (x < 7 || x >= MODULES - 7) && (y < 7 || (y >= MODULES - 7 && x < 7));
    }

    /**
     * A captcha answer for an account of this server, checked the way GeeTest's service checks it;
     * data echoes the action and its batch time. Errors: 4 unknown account, 402 captcha not passed.
     */
    private static String verifyGeeTest(StandInServer server, Map<String, String> params) {
        String appUid = StandInServer.value(params, "app_uid");
        boolean known;
        synchronized (server) {
            known = server.account(appUid) != null;
        }
        if (!known) {
            return StandInServer.error(4, "no such account: " + appUid, null);
        }
        if (!GT3GeetestUtils.isValid(StandInServer.value(params, "geetest_challenge"),
                StandInServer.value(params, "geetest_validate"), StandInServer.value(params, "geetest_seccode"))) {
            return StandInServer.error(402, "the captcha was not passed", null);
        }
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("action", StandInServer.value(params, "action"));
        data.put("batch_time", StandInServer.value(params, "batch_time"));
        return StandInServer.envelope(0, "ok", data);
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
