// Stand-in for Google Play services' MapStyleOptions (com.google.android.gms.maps.model). Written from the callers only; not Google's code.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A map style as JSON text. */
public final class MapStyleOptions {

	final String json;

	private MapStyleOptions(String json) {
		this.json = json;
	}

	/** Reads the raw resource as UTF-8; a missing or unreadable one throws NotFoundException. */
	public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
		InputStream in = context.getResources().openRawResource(resourceId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new Resources.NotFoundException("cannot read style resource " + resourceId);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
