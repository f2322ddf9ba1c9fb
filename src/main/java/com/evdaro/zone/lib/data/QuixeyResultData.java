/*
 * Plain mutable holder with only public fields and no behavior: string identifiers and descriptive
 * text, a sponsored flag and an android Bitmap for the icon.
 */
package com.evdaro.zone.lib.data;

import android.graphics.Bitmap;

public class QuixeyResultData {
	public String search_id;
	public String spellCorrection;
	public String editions_id;
	public String ad_dest_url;
	public boolean isSponsored;
	public String editions_name;
	public String developer_name;
	public String editions_icon_url;
	public String editions_rating;
	public String short_desc;
	public String editions_url;
	public String editions_cents;
	public String editions_package_name;
	public Bitmap icon_bitmap;
}
