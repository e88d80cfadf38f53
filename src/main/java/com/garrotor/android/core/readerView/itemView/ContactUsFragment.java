/*
 * Builds a contact screen in code: a centered panel on white holding an HTML thanks message and a
 * half-screen-wide tappable box with the contact label. Tapping the box passes an email request to
 * the ReaderViewListener given through setListener. Colors are AppConfig hex strings without the
 * leading '#', which each parse call prepends; Color.parseColor throws IllegalArgumentException on
 * an invalid string. The context is taken in onCreate and used by onCreateView.
 */
package com.garrotor.android.core.readerView.itemView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotor.android.core.R;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.utils.AppUtils;

public class ContactUsFragment extends Fragment {
	/**
	 * Null until setListener is called and again after onDestroy; notifyFeedback then does
	 * nothing.
	 */
	private ReaderViewListener listener;

	public void setListener(ReaderViewListener listener) {
		this.listener = listener;
	}

	private void notifyFeedback(String subject, String recipient, String body) {
		if (listener != null) {
			listener.onSendEmail(subject, recipient, body);
		}
	}

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainPanel = new LinearLayout(context);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setGravity(Gravity.CENTER);
		mainPanel.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView thankstext = new TextView(context);
		// The string resource carries the marker color=><, replaced by a font color set to
		// PRIMARY_COLOR, then the AppConfig.ADMag text and the start of the next tag, so that text
		// shows in the primary color.
		String filledMarker = "color=\"#"
				+ AppConfig.PRIMARY_COLOR + "\">"
                + AppConfig.ADMag + " <";
		String thanksHtml = getString(R.string.zinio_thanks_text_core).replace(
				"color=><", filledMarker);
		// White text in the resource becomes dark gray because the panel background set below is
		// white.
		thanksHtml = thanksHtml.replace("#ffffff", "#333333");

		mainPanel.setBackgroundColor(Color.parseColor("#ffffff"));
		LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		thankstext.setText(Html.fromHtml(thanksHtml));
		thankstext.setLayoutParams(tempParams);
		thankstext.setGravity(Gravity.CENTER);

		thankstext.setTextSize(17);

		LinearLayout template = new LinearLayout(context);
		// Half the screen width: a 1080-pixel-wide screen gives a 540-pixel box, as tall as its
		// text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				AppUtils.getScreenSize(context).x/2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 30, 0, 0);
		template.setLayoutParams(params);

		template.setGravity(Gravity.CENTER);
		template.setBackgroundResource(R.drawable.contact_us_selector);

		TextView txtTemplate = new TextView(context);
		params.setMargins(0, 30, 0, 0);
		params.gravity = Gravity.CENTER;

		txtTemplate.setTextSize(17);
		txtTemplate.setTextColor(Color.parseColor("#"
                + AppConfig.TEXT_COLOR));
		txtTemplate.setGravity(Gravity.CENTER);
		txtTemplate.setText(R.string.contactUsCore);
		txtTemplate.setPadding(15, 30, 15, 30);
		styleView(txtTemplate, false);
		// The rounded PRIMARY_COLOR drawable replaces the selector background set above, so the
		// box shows the primary fill.
		styleBackground(template, true);

		template.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed subject, configured recipient and an empty body.
				notifyFeedback("Question and Feedback", AppConfig.FEEDBACK_EMAIL, "");
			}
		});

		mainPanel.addView(thankstext);
		template.addView(txtTemplate);
		mainPanel.addView(template);

		return mainPanel;
	}

	/**
	 * With isRounded the view gets a GradientDrawable of radius 5 with a 5-pixel stroke, both in
	 * PRIMARY_COLOR; otherwise a flat PRIMARY_COLOR background. Null views are ignored.
	 */
	public void styleBackground(View tempVView, boolean isRounded) {
		if (tempVView != null) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(5); // set the radius

			drawable.setStroke(5, Color.parseColor("#"
                    + AppConfig.PRIMARY_COLOR));
			drawable.setColor(Color.parseColor("#"
                    + AppConfig.PRIMARY_COLOR));
			if (isRounded) {
				tempVView.setBackgroundDrawable(drawable);
			} else {
				tempVView.setBackgroundColor(Color.parseColor("#"
                        + AppConfig.PRIMARY_COLOR));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
	}

	/**
	 * Button is tested before TextView because a Button is also a TextView; buttons get text color
	 * and background, plain text views only text color, and layouts a flat PRIMARY_COLOR
	 * background.
	 */
	public void styleView(View tempVView, Boolean isRoundStyle) {
		if (tempVView != null) {
			if (tempVView instanceof Button) {
				((Button) tempVView).setTextColor(Color.parseColor("#"
                        + AppConfig.TEXT_COLOR));
				GradientDrawable dr = new GradientDrawable();
				dr.setCornerRadius(5); // set the radius

				dr.setStroke(5, Color.parseColor("#"
                        + AppConfig.PRIMARY_COLOR));
				dr.setColor(Color.parseColor("#"
                        + AppConfig.PRIMARY_COLOR));
				if (isRoundStyle) {
					tempVView.setBackgroundDrawable(dr);
				} else {
					tempVView.setBackgroundColor(Color.parseColor("#"
                            + AppConfig.PRIMARY_COLOR));
				}
			} else if (tempVView instanceof TextView) {
				((TextView) tempVView).setTextColor(Color.parseColor("#"
                        + AppConfig.TEXT_COLOR));
			} else if (tempVView instanceof RelativeLayout) {
				tempVView
						.setBackgroundColor(Color.parseColor("#"
                                + AppConfig.PRIMARY_COLOR));
			} else if (tempVView instanceof LinearLayout) {
				tempVView
						.setBackgroundColor(Color.parseColor("#"
                                + AppConfig.PRIMARY_COLOR));
			} else if (tempVView instanceof ProgressBar) {
				// A zero-radius PRIMARY_COLOR rectangle inside a left-anchored horizontal
				// ClipDrawable, so the fill grows from the left with the progress level.
				ProgressBar progressBar = ((ProgressBar) tempVView);
				float radii[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
				RoundRectShape rr = new RoundRectShape(radii, new RectF(),
						radii);
				ShapeDrawable pgDrawable = new ShapeDrawable(rr);

                pgDrawable.setBounds(0, 0, 0, 0);
                pgDrawable.getPaint().setColor(
                        Color.parseColor("#" + AppConfig.PRIMARY_COLOR));
                progressBar.setProgressDrawable(new ClipDrawable(pgDrawable,
                        Gravity.LEFT, ClipDrawable.HORIZONTAL));
                progressBar.invalidate();
			}
		}
	}

}
