/*
 * Sends an email through a chooser, built from the expanded subject, body, to and html attributes.
 * It can attach a PNG of the current image of the block named by "block". HTML bodies go through
 * swapImgSrc and then Html.fromHtml with type text/html; plain bodies use message/rfc822. The
 * chooser is started with EMAIL_RESULT and the share is then logged.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.managers.TrackingMgr;
import com.veltavo.health.reporting.ReportingMgr;
import com.veltavo.health.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

//<esscript type="email" to="{address}" subject="Email Subject" body="Email Body" filename="Tea Facts.png" block="tblk-1" />

public class SendEmailScript extends Script {
    /**
     * Marker used to split the body into segments; each segment after the first begins just after
     * an img tag opening.
     */
    private final static String IMG_TAG = "<img";
    private final static String CLASS_TAG = SendEmailScript.class.getSimpleName();

    @Override
    public String getType() {
        return "email";
    }

    @Override
    public boolean exec(Activity activity, View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(getMimeType());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        String body = getBody();
        // Html.fromHtml turns img tags into placeholders, so each tag is first replaced by its src
        // text to keep the address readable.
        if (isHtmlFormatting()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(swapImgSrc(body)));
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        }
        // EXTRA_EMAIL is added only when a "to" attribute exists.
        String[] to = getToAddresses();
        if (to != null && to.length > 0) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        // The attachment is built only when Util.hasStorage(true) holds and the activity has a
        // controller for the block id.
        if (Util.hasStorage(true)) {
            final BlockViewController controller =
                    ((AppViewControllerActivity) activity).getControllerForBlock(getImageBlockId());
            if (controller != null) {
                // Gives e.g. "Tea Facts-42.png", or "attachment-17.png" without a filename; the
                // suffix runs from 0 to 98, so names can repeat between sends.
                final String fileName =
                        getImageFileName() + new Random().nextInt(99) + ".png";
                String url = AppResource.getTempDirSDCard() + "/" + fileName;
                final File file = new File(url);
                try {
                    // The temp folder and an empty file are created here so the path exists before
                    // the worker fills it; deleteOnExit marks it for removal at VM exit.
                    new File(AppResource.getTempDirSDCard()).mkdirs();
                    file.createNewFile();
                    file.deleteOnExit();

                    // The PNG is written on a separate thread while the chooser is launched at
                    // once; nothing here waits for the write to finish.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap image = controller.getCurrentImage();
                            if (image != null) {
                                // The stream is closed whether or not the write succeeds.
                                try (BufferedOutputStream outStream = new BufferedOutputStream(
                                            new FileOutputStream(file), 8096)) {
                                    image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                    outStream.flush();
                                } catch (IOException e) {
                                    LogMgr.warn(CLASS_TAG, e);
                                } finally {
                                    if (image != null) {
                                        image.recycle();
                                    }
                                }
                            }
                        }
                    }.start();
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + url));
                } catch (IOException e) {
                    // If the file cannot be created, the email is still sent, only without
                    // EXTRA_STREAM.
                    LogMgr.warn(CLASS_TAG, e);
                }
            }
        }
        activity.startActivityForResult(
                Intent.createChooser(sendIntent, "Select email application."), EMAIL_RESULT);

        // Logged right after launch with result Unknown, since the outcome of the chooser is not
        // known here.
        TrackingMgr.getInstance().logShare("email", getReportingValue(), ReportingMgr.ReportingLogResult.Unknown);

        return true;
    }

    //Private Methods

    private String[] getToAddresses() {
        // The whole expanded value becomes a single-element array; a list of addresses in it is
        // not split.
        String[] toArray = null;
        String to = expandKey("to");
        if (to != null) {
            toArray = new String[]{to};
        }

        return toArray;
    }

    private String getSubject() {
        return Util.blankIfNull(expandKey("subject"));
    }

    private String getBody() {
        return Util.blankIfNull(expandKey("body"));
    }

    private String getImageBlockId() {
        return Util.blankIfNull(expandKey("block"));
    }

    private boolean isHtmlFormatting() {
        return (Util.getBool(expandKey("html")));
    }

    private String getMimeType() {
        return isHtmlFormatting() ? "text/html" : "message/rfc822";
    }

    private String getImageFileName() {
        String filename = expandKey("filename");
        // A missing or empty filename becomes "attachment"; the trailing "-" separates the name
        // from the random number.
        if (filename == null || filename.length() == 0) {
            filename = "attachment";
        }
        return filename + "-";
    }

    /*
     * Replace each <img> tag with the value of its src attribute so the
     * image address survives the Html.fromHtml conversion
     * */
    public static String swapImgSrc(String textBlob) {
        String trueblob = textBlob;
        // Example: "a<img src=\"x.png\">b" splits into "a" and " src=\"x.png\">b". The first
        // segment is kept, the second becomes "x.png" plus "b", giving "ax.pngb".
        String[] imgArr = textBlob.split(IMG_TAG);
        String srcStr;
        String postString;
        String srcTag = "src=";
        char quote;
        int srcIndex;
        int endIndex;

        // One segment means there is no "<img" (a trailing "<img" also yields one, as split drops
        // trailing empties), so the text is returned unchanged.
        if (imgArr.length > 1) {
            StringBuilder articleBuilder = new StringBuilder();
            boolean isFirst = true;
            for (int i = 0; i < imgArr.length; i++) {
                String imgLine = imgArr[i];
                srcIndex = imgLine.indexOf(srcTag);
                // The first segment is the text before any tag; a later segment with no src= is
                // appended as is, without the "<img" that split removed.
                if (isFirst || srcIndex == -1) {
                    articleBuilder.append(imgLine);
                    isFirst = false;
                    continue;
                }

                //Get the string inside the quote marks
                srcIndex += srcTag.length();
                // The character right after src= is taken as the quote, so both single- and
                // double-quoted values work.
                quote = imgLine.substring(srcIndex, srcIndex + 1).charAt(0);
                // Without a closing quote the segment is kept as it stands.
                if (imgLine.indexOf(quote, srcIndex + 1) == -1) {
                    articleBuilder.append(imgLine);
                    continue;
                }
                srcStr = imgLine.substring(srcIndex + 1, imgLine.indexOf(quote, srcIndex + 1));
                // endIndex is the first ">" of the segment; if there is none, -1 + 1 = 0 and the
                // whole segment follows the src text.
                endIndex = imgLine.indexOf(">");

                articleBuilder.append(srcStr);

                //Get the rest of the string
                postString = imgLine.substring(endIndex + 1);
                if (postString != null && postString.length() > 0) {
                    articleBuilder.append(postString);
                }
            }
            trueblob = articleBuilder.toString();
        }
        return trueblob;
    }
}
