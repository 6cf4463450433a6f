/*
 * Static helpers that need an Activity or plain files. They check whether an activity can still be
 * used, test the screen width, and make random tags. They also open the market page, show a
 * details dialog, and turn Recorder's raw PCM output into a playable WAV file. The methods share
 * no state apart from the one Random instance.
 */
package com.brineria.xgnyydc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class ActivityUtil {
    /**
     * The 36 symbols randomString picks from, each equally likely.
     */
    private static final String LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();

    /** True while the activity is neither finishing nor destroyed, so its views may still be used. */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Tablets (600 dp and wider) get wider grids. */
    public static boolean isWideScreen(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Random digits and lower-case letters, used to tag requests. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own, so randomString(8) yields something like eight
            // of these 36 symbols; 0 or a negative length gives "".
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }

    /** Opens this app's page in the app market so that the user can rate it. */
    public static void openAppStore(Activity activity) {
        try {
            // The market: scheme is handled by whatever market app is installed; the id is this
            // app's own package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            // NEW_TASK lets the market open in its own task rather than on top of this app's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the numbers exactly as passed, one per line with Chinese labels, in a dialog whose OK
     * button just dismisses it.
     */
    public static void showAppInfo(Activity activity, String appName, int downloadCount, int rating, int score,
                                   int size, int sortIndex) {
        String message = "下载次数：" + downloadCount + "\n评级：" + rating + "\n评分：" + score
                + "\n大小：" + size + "\n排序：" + sortIndex;
        new AlertDialog.Builder(activity).setTitle(appName).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Writes a recording of Recorder (16-bit mono PCM at Recorder.SAMPLE_RATE) as a WAV file:
     * the 44-byte header, then the samples. deletePcm removes the raw file once it is converted.
     * Nothing is written when the raw file is missing; a failed write leaves no WAV.
     */
    public static void convertToWav(String pcmPath, String wavPath, boolean deletePcm) {
        File pcm = new File(pcmPath);
        if (!pcm.exists()) {
            return;
        }
        // The WAV header stores sizes as 32-bit fields, so the byte count of the raw file is taken
        // as an int.
        int dataLength = (int) pcm.length();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM WAV header, little-endian: the RIFF size is 36 plus the data size,
        // counting 4 bytes of "WAVE", 24 of the fmt chunk and 8 of the data chunk header. The fmt
        // chunk is 16 bytes long and declares format 1 (PCM), 1 channel and SAMPLE_RATE. The byte
        // rate is rate times 2, so 32000 at 16000 Hz, with block align 2 and 16 bits per sample. A
        // one-second recording of 32000 bytes gives a RIFF size of 32036 and a 32044-byte file.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(Recorder.SAMPLE_RATE).putInt(Recorder.SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        // The header goes first, then the raw samples are copied unchanged behind it.
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wavPath)) {
            out.write(header.array());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On any read or write error the half-written WAV is deleted and the PCM file is kept.
            new File(wavPath).delete();
            return;
        }
        // The raw file is removed only after a complete copy, so a failed conversion can be
        // retried from it.
        if (deletePcm) {
            pcm.delete();
        }
    }
}
