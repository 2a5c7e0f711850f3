/*
 * Blank-state card that Gson fills from JSON: title, subtitle and body texts, header and
 * screenshot images, up to two buttons with their placements, and an optional cast-tutorial
 * preference key. The text getters turn absent TextDMs into empty strings, and getImageUrl picks
 * the first image that exists. getView and getViewType both branch on the inherited view context,
 * so setViewContext must come before them when the overlay layout is wanted. The action button
 * supplies the handle that getPivotClickListener opens.
 */
package com.garralia.vue.contentcatalog.btv.models;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListAdapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.contentcatalog.utils.PivotHandlerUtil;
import com.garralia.vue.contentcatalog.views.BlankStateView;
import com.garralia.vue.contentcatalog.views.CastTutorialView;
import com.garralia.vue.core.item.CatalogItem;
import com.garralia.vue.core.util.ResultCallback2;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.ui.AdapterProvider;
import com.garralia.vue.model.model.ui.ModuleItem;
import com.garralia.vue.model.model.ui.SubtitledItem;

import java.util.List;

public class BlankStateDM extends DataModelBase implements ModuleItem, CatalogItem,
                                                           SubtitledItem, AdapterProvider {

    /**
     * Acceptable string values contained in the <code>String</code> "Placement" of the JSON data
     */
    public enum Placement {
        /**
         * Gson maps each constant from its quoted digit string, so JSON "3" becomes Left and
         * getValue returns 3. An unknown string or a missing key leaves the field null.
         */
        @SerializedName("0") None(0),
        @SerializedName("1") Top(1),
        @SerializedName("2") Bottom(2),
        @SerializedName("3") Left(3),
        @SerializedName("4") Right(4),
        @SerializedName("5") Center(5),
        @SerializedName("6") SideBySide(6);

        private final int value;

        private Placement(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("Title")
    @Expose
    private TextDM mTitle;

    @SerializedName("SubTitle")
    @Expose
    private TextDM mSubtitle;

    @Expose
    @SerializedName("Body")
    private TextDM body;

    @SerializedName("HeaderImage")
    @Expose
    private ImageHandle mHeaderImage;

    @SerializedName("Screenshot")
    @Expose
    private ImageHandle mScreenshot;

    @SerializedName("ScreenshotPlacement")
    @Expose
    private Placement mScreenshotPlacement;

    @SerializedName("ActionButton")
    @Expose
    private ButtonDM mActionButton;

    @SerializedName("SubActionButton")
    @Expose
    private ButtonDM mSubActionButton;

    @SerializedName("ButtonPlacement")
    @Expose
    private Placement mButtonPlacement;

    /**
     * This key is camelCase, unlike the PascalCase keys above. The field also has a setter, so it
     * can be assigned after parsing.
     */
    @Expose
    @SerializedName("castTutorialPrefKey")
    private String castTutorialPrefKey;

    @Override
    public Boolean isCastable() {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    public TextDM getTitleTextDM() {
        return mTitle;
    }

    /**
     * An absent title gives "" instead of null, and getImageAltText falls back to this result.
     */
    @Override
    public String getTitle() {
        if(mTitle != null){
            return mTitle.getText();
        }
        return "";
    }

    public TextDM getSubtitleTextDM() {
        return mSubtitle;
    }

    @Override
    public String getSubtitle() {
        if (mSubtitle != null) {
            return mSubtitle.getText();
        }
        return "";
    }

    public TextDM getBodyDM() {
        return body;
    }

    public String getBody() {
        if (body != null) {
            return body.getText();
        }
        return "";
    }

    public ImageHandle getHeaderImage() {
        return mHeaderImage;
    }

    public ImageHandle getScreenshot() {
        return mScreenshot;
    }

    public Placement getScreenshotPlacement() {
        return mScreenshotPlacement;
    }

    public ButtonDM getActionButton() {
        return mActionButton;
    }

    public ButtonDM getSubActionButton() {
        return mSubActionButton;
    }

    public Placement getButtonPlacement() {
        return mButtonPlacement;
    }

    public String getCastTutorialPrefKey() {
        return castTutorialPrefKey;
    }

    public void setCastTutorialPrefKey(String castTutorialPrefKey) {
        this.castTutorialPrefKey = castTutorialPrefKey;
    }

    @Override
    public String getPivotText() {
        return null;
    }

    /**
     * Without an action button this returns null and no listener exists. Otherwise mActionButton
     * is read again at click time, not captured when the listener is created.
     */
    @Override
    public View.OnClickListener getPivotClickListener() {
        if (mActionButton == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DataHandle dataHandle;
                // The handle on the button's text wins over the button's own getPivotHandle. If
                // the text exists but has no handle, dataHandle is null and the click ends at the
                // null check below without trying the button's handle.
                if (mActionButton.getTextDM() != null) {
                    dataHandle = mActionButton.getTextDM().getPivotHandle();
                } else if (mActionButton.getPivotHandle() != null) {
                    dataHandle = mActionButton.getPivotHandle();
                } else {
                    // Neither a text nor a button handle exists, so there is nothing to open.
                    return;
                }
                if (dataHandle != null) {
                    Context context = view.getContext();
                    // The handle's own view context is passed, not this card's.
                    Intent intent = PivotHandlerUtil.getPivotIntent(context, dataHandle, BlankStateDM.this,
                                                       dataHandle.getViewContext());
                    // A null intent means there is no screen to open, so the click is ignored.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Uses the header image's alt text when it exists; otherwise it uses getTitle, which yields ""
     * when there is no title.
     */
    @Override
    public String getImageAltText() {
        if (mHeaderImage != null && mHeaderImage.getAltText() != null) {
            return mHeaderImage.getAltText();
        }
        return getTitle();
    }

    /**
     * The order is screenshot, then header image, then the action button's image summary, and null
     * when none exists. For example, a card with only a header image and a button image returns
     * the header URL. The button branch uses the two-argument overload, which takes no view
     * context.
     */
    @Override
    public String getImageUrl(int width, int height) {
        if (getScreenshot() != null) {
            return getScreenshot().getImageUrl(getViewContext(), width, height);
        } else if (getHeaderImage() != null) {
            return getHeaderImage().getImageUrl(getViewContext(), width, height);
        } else if (getActionButton() != null && getActionButton().getImageSummary() != null) {
            return getActionButton().getImageSummary().getImageUrl(width, height);
        }
        return null;
    }

    @Override
    public void getImageUrl(ResultCallback2<String> callback, int maxWidth, int maxHeight) {
    }

    @Override
    public void getButtonTitle(ResultCallback2<String> callback) {
    }

    @Override
    public void getButtonClickListener(ResultCallback2<View.OnClickListener> callback) {
    }

    @Override
    public void getClickListener(ResultCallback2<View.OnClickListener> callback, String pItemId) {
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(final String pUrl) {
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }

    @Override
    public ProgramFormatPlayInfo getProgramFormatPlayInfo() {
        return null;
    }

    @Override
    public String getAspect() { return null; }

    /**
     * The overlay context builds a CastTutorialView that is not given this item. Every other
     * context builds a BlankStateView bound to this item through setItem.
     */
    @Override
    public View getView(final Context pContext) {
        switch (ViewContext.fromInt(getViewContext())) {
            case BlankStateCollectionOverlay:
                return new CastTutorialView(pContext, null);
            default:
                final BlankStateView bsView = new BlankStateView(pContext, null);
                bsView.setItem(this);
                return bsView;
        }
    }

    /**
     * Returns "" when there is no button or the button has no text.
     */
    public String getActionButtonText() {
        if(mActionButton != null && mActionButton.getTextDM() != null){

            return mActionButton.getTextDM().getText();
        }
        return "";
    }

    /**
     * This must match getView: the overlay context maps to the BLANK_STATE_OVERLAY ordinal and
     * everything else to BLANK_STATE. Because ordinals are used, the value depends on the
     * declaration order of that enum.
     */
    @Override
    public int getViewType() {
        switch (ViewContext.fromInt(getViewContext())) {
            case BlankStateCollectionOverlay:
                return com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem.TYPE.BLANK_STATE_OVERLAY.ordinal();
            default:
                return com.garralia.vue.contentcatalog.screen.model.gson.ModuleItem.TYPE.BLANK_STATE.ordinal();
        }
    }

    /**
     * This writes the inherited mViewContext, which getView, getViewType and getImageUrl read, so
     * set it before calling them.
     */
    public void setViewContext(int viewContext) {
        mViewContext = viewContext;
    }

    @Override
    public long getItemType() {
        return getTypeId();
    }

    @Override
    public <T> void getContents(ResultCallback2<List<T>> callback) {
    }

    @Override
    public void getAdapter(final Context pContext,
                           final ResultCallback2<ListAdapter> pCallback) {
    }

    @Override
    public PagerAdapter getViewPagerAdapter(Context context) {
        //Not applicable
        return null;
    }

    /**
     * Zero contents, which matches getContents never calling its callback.
     */
    @Override
    public int getContentSize() {
        return 0;
    }
}
