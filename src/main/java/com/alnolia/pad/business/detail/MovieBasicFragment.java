/*
 * Shows a movie's poster, director, area, type and year, plus a VIP badge, in the detail_basic
 * layout. initViewProperty binds the views, and loadData fills them with placeholders. showMovie
 * then replaces each field with movie data through showField. showField hides empty fields and
 * builds a two-colour label from a format string. The views must be bound before loadData or
 * showMovie runs.
 */
package com.alnolia.pad.business.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.cache.ImageLoaderHolder;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.StringUtils;
import com.cyvolio.kankan.pad.R;

public class MovieBasicFragment extends BaseFragment {

	ImageView posterView;
	TextView directorView;
	TextView areaView;
	TextView typeView;
	TextView yearView;

	ImageView vipMarkView;
	private MoviePo movie;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.createView(inflater, container, savedInstanceState, R.layout.detail_basic);
	}

	@Override
	public void initViewProperty(View view) {
		posterView = (ImageView) view.findViewById(R.id.poster);

		directorView = (TextView) view.findViewById(R.id.director);
		areaView = (TextView) view.findViewById(R.id.area);
		typeView = (TextView) view.findViewById(R.id.type);
		yearView = (TextView) view.findViewById(R.id.year);

		vipMarkView = (ImageView) view.findViewById(R.id.vip_mark);
	}

	@Override
	public void loadData() {
		// Each field first gets a single space as its value, formatted with its label, until
		// showMovie supplies real data.
		showField(" ", directorView, getString(R.string.common_movie_director));
		showField(" ", areaView, getString(R.string.common_movie_area));
		showField(" ", typeView, getString(R.string.common_movie_type));
		showField(" ", yearView, getString(R.string.common_movie_year));
	}

	public void showMovie(MoviePo movie) {
		this.movie = movie;
		// Directors and tags are lists, joined into one string by StringUtils.join before display.
		showField(StringUtils.join(this.movie.directors), directorView,
				getString(R.string.common_movie_director));
		showField(this.movie.area, areaView, getString(R.string.common_movie_area));
		showField(StringUtils.join(this.movie.tags), typeView,
				getString(R.string.common_movie_type));
		showField(this.movie.year, yearView, getString(R.string.common_movie_year));
		ImageLoaderHolder.getImageLoader().displayImage(this.movie.getPosterUrl(), posterView);
		// Only the exact string "vip" shows the badge. Any other value sets it to GONE, so it
		// takes no space.
		if (this.movie.is_vip.equals("vip")) {
			vipMarkView.setVisibility(View.VISIBLE);
		}else {
			vipMarkView.setVisibility(View.GONE);
		}
		
	}

	private void showField(String value, TextView textView, String format) {
		// "--" is treated like an empty value, so a field reading "--" is hidden rather than
		// shown.
		if (StringUtils.isEmpty(value) || value.equals("--")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			// With a null format the raw value is shown without colour. Every caller here passes a
			// label format, so the coloured branch is the one used.
			if(format == null) {
				textView.setText(value);
			}else {
				setHighlightedText(textView, String.format(format, value));
			}
		}
	}

	/**
	 * Colours the first four characters of text in the lighter grey and the rest in the darker
	 * grey. The text must be at least four characters long, or setSpan throws. For a text of
	 * length 10, the spans cover 0–4 and 4–10.
	 */
	private void setHighlightedText(TextView textView, String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#a2a2a2"));		
		ForegroundColorSpan normalSpan = new ForegroundColorSpan(Color.parseColor("#5c5c5c"));
		builder.setSpan(highlightSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// SPAN_EXCLUSIVE_INCLUSIVE lets characters appended at the end take the normal colour.
		builder.setSpan(normalSpan, 4, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(builder);
		
	}

}
