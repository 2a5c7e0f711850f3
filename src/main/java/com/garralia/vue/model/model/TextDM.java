/*
 * A text model, filled by Gson from the exposed fields, that renders its text as a
 * TypefaceTextView, choosing the layout, style and colour from the font id and then the token id.
 * Title, toString and getText all return the same text, and its click listener does nothing.
 */
package com.garralia.vue.model.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.core.widget.TypefaceTextView;
import com.garralia.vue.launcher.R;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.ui.TitledItem;

public class TextDM extends DataModelBase implements TitledItem {

  @Expose @SerializedName("AppStringId") protected long mAppStringId;
  @Expose @SerializedName("Text") protected String mText;
  @Expose @SerializedName("TokenId") protected long mTokenId;
  @Expose @SerializedName("TitleFontId") protected long mFontId;

  public TextDM() {
    super(TypeId.Text);
  }

  public TextDM(String text) {
    this();
    mText = text;
    // Font id 0 and the default token id 0 send getModuleView to its plain final branch.
    mFontId = 0;
  }

  @Override public OnClickListener getClickListener() {
    // Returns a new no-op listener on each call rather than null.
    return new OnClickListener() {
      @Override public void onClick(View v) {

      }
    };
  }

  public long getFontId() {
    return mFontId;
  }

  @Override
  public String getId() {
    return null;
  }

  public View getModuleView(Context context) {
    TypefaceTextView view;
    // Inflated with no parent before the branches run; only the font id 6 branch keeps it, and the
    // other branches replace it.
    view = (TypefaceTextView) LayoutInflater.from(context).inflate(R.layout.titled_textview, null);
    // This branch returns early, so the token id is not set as the tag.
    if (mFontId == 6L) {
      view.setText(mText);
      return view;
    }
    else if (mFontId == 1L) {
      // Also returns early without setting the token tag, after applying a themed style and a
      // caption appearance.
      view = new TypefaceTextView(new ContextThemeWrapper(context, R.style.TypefaceTextView_FeaturedDescription));
      view.setTextAppearance(context, com.garralia.vue.core.R.style.Typography_Caption1);
      view.setText(mText);
      return view;
    }
    else if (mFontId == 13L) {
      view = new TypefaceTextView(context);
      view.setTextAppearance(context, com.garralia.vue.core.R.style.Typography_Body1_Regular);
      view.setTextColor(ContextCompat.getColor(context, com.garralia.vue.core.R.color.white));
      view.setText(mText);
    }
    else if (mTokenId == 5L) {
      view = new TypefaceTextView(context);
      view.setTextAppearance(context, com.garralia.vue.core.R.style.Typography_Caption2_Italic);
      view.setText(mText);
    }
    else {
      view = new TypefaceTextView(context);
      view.setText(mText);
    }

    // The tag is set only in branches that reach this point, so callers can read the token id back
    // from the view.
    view.setTag(mTokenId);

    return view;
  }

  public String getText() {
    return mText;
  }

  @Override
  public String getTitle() {
    return mText;
  }

  @Override public String getUrl() {
    return null;
  }

  @Override public void setUrl(String url) {

  }

  @Override public String toString() {
    return mText;
  }
}
