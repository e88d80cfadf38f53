/*
 * ButterKnife binder for ViewStoryCountBottomPDF: bind finds the required story-count view by id,
 * casts it and assigns the target's field, and unbind sets that field back to null.
 */
package com.garrotor.amreader.view;

import android.view.View;

import butterknife.ButterKnife;

import com.garrotor.app3063.R;

public class ViewStoryCountBottomPDF$$ViewBinder<T extends ViewStoryCountBottomPDF> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.txt_number_story = finder.castView((View) finder.findRequiredView(source, R.id.txt_number_story, "field 'txt_number_story'"), R.id.txt_number_story, "field 'txt_number_story'");
  }

  @Override public void unbind(T target) {
    target.txt_number_story = null;
  }
}
