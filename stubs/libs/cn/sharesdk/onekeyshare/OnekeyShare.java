/*
 * Stand-in for ShareSDK's OnekeyShare, written from this app's calls; not the original.
 *
 * Collects what is to be shared and hands it to Android's own share chooser: an ACTION_SEND of
 * the image file (as a file Uri, type image/*), or of plain text when no image is set.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;
	private String comment;
	private String site;
	private String siteUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** Path of a local image file to share. */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** Name of the sharing site or app; used as the chooser's title. */
	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** Opens the share chooser from the given context. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		if (!isEmpty(imagePath)) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		if (!isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// The text, the comment and the site URL go out as one text, one per line.
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { text, comment, siteUrl }) {
			if (!isEmpty(part)) {
				if (body.length() > 0) {
					body.append('\n');
				}
				body.append(part);
			}
		}
		if (body.length() > 0) {
			send.putExtra(Intent.EXTRA_TEXT, body.toString());
		}
		Intent chooser = Intent.createChooser(send, isEmpty(site) ? title : site);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
