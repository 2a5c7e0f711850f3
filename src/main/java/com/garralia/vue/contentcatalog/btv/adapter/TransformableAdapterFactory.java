/*
 * Reads JSON objects that carry a numeric "_tid" field into the Transformable subclass registered
 * for that id, and writes Transformable values through the adapter of the class named by their own
 * type id. Gson calls create for each requested type. For Transformable types, create wraps the
 * delegate adapter that would otherwise handle the type, and the wrapper consults the static
 * id-to-class table. When the class found there is the requested one, the delegate does the work.
 * Otherwise Gson is asked for the concrete class's adapter, which comes back through this factory
 * and then matches. The table is shared by every instance and is only read here.
 */
package com.garralia.vue.contentcatalog.btv.adapter;

import com.garralia.vue.contentcatalog.btv.models.SearchResult;
import com.garralia.vue.contentcatalog.btv.models.SimpleRatingDM;
import com.garralia.vue.contentcatalog.btv.models.AlertSettingsDM;
import com.garralia.vue.contentcatalog.btv.models.ProgramFormatSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.Action;
import com.garralia.vue.model.model.ExpandHomeModuleListDM;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.garralia.vue.contentcatalog.btv.models.AiringSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.BlankStateCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.BlankStateDM;
import com.garralia.vue.contentcatalog.btv.models.ButtonDM;
import com.garralia.vue.contentcatalog.btv.models.ChannelDetailDm;
import com.garralia.vue.contentcatalog.btv.models.ClientString;
import com.garralia.vue.contentcatalog.btv.models.CollectionDetailDM;
import com.garralia.vue.contentcatalog.btv.models.CreditRoleSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.CreditSummaryModuleDM;
import com.garralia.vue.contentcatalog.btv.models.DataHandleNamedTemplateParams;
import com.garralia.vue.contentcatalog.btv.models.DataRequestActionBom;
import com.garralia.vue.contentcatalog.btv.models.DescriptionSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.EventData;
import com.garralia.vue.contentcatalog.btv.models.FilterListSummary;
import com.garralia.vue.contentcatalog.btv.models.ImageSummary;
import com.garralia.vue.contentcatalog.btv.models.IndicatorActionBom;
import com.garralia.vue.contentcatalog.btv.models.LabelBom;
import com.garralia.vue.contentcatalog.btv.models.LabelDm;
import com.garralia.vue.contentcatalog.btv.models.ListDM;
import com.garralia.vue.contentcatalog.btv.models.ModuleBarDM;
import com.garralia.vue.contentcatalog.btv.models.ModulePage;
import com.garralia.vue.contentcatalog.btv.models.MyCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.MyQueueCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.MyQueueDM;
import com.garralia.vue.contentcatalog.btv.models.NamedItem;
import com.garralia.vue.contentcatalog.btv.models.NodeReferenceBom;
import com.garralia.vue.contentcatalog.btv.models.OTTSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.OverflowMenuBom;
import com.garralia.vue.contentcatalog.btv.models.RatingSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.ReviewFullViewDM;
import com.garralia.vue.contentcatalog.btv.models.ReviewSummaryCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.ReviewSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.SelectionListDM;
import com.garralia.vue.contentcatalog.btv.models.SelectionListItem;
import com.garralia.vue.contentcatalog.btv.models.SettingsCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.SettingsDM;
import com.garralia.vue.contentcatalog.btv.models.SettingsItemDM;
import com.garralia.vue.contentcatalog.btv.models.StationAiringSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.StationHeaderDM;
import com.garralia.vue.contentcatalog.btv.models.TabDM;
import com.garralia.vue.contentcatalog.btv.models.TabbedListSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.TemplateBom;
import com.garralia.vue.contentcatalog.btv.models.TemplateProperty;
import com.garralia.vue.contentcatalog.btv.models.TransformString;
import com.garralia.vue.contentcatalog.btv.models.TransformableNumber;
import com.garralia.vue.contentcatalog.btv.models.TwoColumnListItemDM;
import com.garralia.vue.contentcatalog.btv.models.TwoPaneModuleDM;
import com.garralia.vue.contentcatalog.btv.models.VideoSummaryDM;
import com.garralia.vue.contentcatalog.btv.models.ViewSwitcherBom;
import com.garralia.vue.contentcatalog.btv.models.VueCatalogHomeDM;
import com.garralia.vue.contentcatalog.btv.models.WidgetBom;
import com.garralia.vue.contentcatalog.btv.models.WidgetListBom;
import com.garralia.vue.contentcatalog.btv.models.WidgetListItemBom;
import com.garralia.vue.contentcatalog.btv.models.firehose.CheckBox;
import com.garralia.vue.contentcatalog.btv.models.firehose.DataNode;
import com.garralia.vue.contentcatalog.btv.models.firehose.EventAction;
import com.garralia.vue.contentcatalog.btv.models.firehose.FirehoseFullViewDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.Form;
import com.garralia.vue.contentcatalog.btv.models.firehose.FormSubmission;
import com.garralia.vue.contentcatalog.btv.models.firehose.Input;
import com.garralia.vue.contentcatalog.btv.models.firehose.InputSubmission;
import com.garralia.vue.contentcatalog.btv.models.firehose.Node;
import com.garralia.vue.contentcatalog.btv.models.firehose.Panel;
import com.garralia.vue.contentcatalog.btv.models.firehose.PrototypeValueDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.RadioButton;
import com.garralia.vue.contentcatalog.btv.models.firehose.SubmitPanel;
import com.garralia.vue.contentcatalog.btv.models.firehose.TabCollectionDM;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.ActionList;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.ClientAction;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.NodeVisibilityAction;
import com.garralia.vue.contentcatalog.btv.models.firehose.actions.SetPropertyAction;
import com.garralia.vue.model.TransformableBool;
import com.garralia.vue.model.model.ChromecastInfoDM;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataFrame;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DebugDM;
import com.garralia.vue.model.model.HeaderDM;
import com.garralia.vue.model.model.HomeDM;
import com.garralia.vue.model.model.ImageHandle;
import com.garralia.vue.model.model.ListSummary;
import com.garralia.vue.model.model.PinModResponse;
import com.garralia.vue.model.model.ProgramFormatPlayInfo;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.SimpleVibeHandle;
import com.garralia.vue.model.model.TextDM;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.VibeListDM;
import com.garralia.vue.model.model.btvresid.TypeId;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Claims only types assignable to Transformable. Because create calls getDelegateAdapter with
 * itself, it has to be registered on the Gson instance that calls it. Fields declared as
 * Transformable or as a supertype then resolve to concrete classes.
 */
public class TransformableAdapterFactory implements TypeAdapterFactory {
    /**
     * Maps each TypeId to the class that reads and writes objects of that id. Both read and write
     * throw a RuntimeException for any id missing here, so a new Transformable type needs an entry
     * before it can pass through Gson. Each id maps to one class, but several ids may share a
     * class, as Debug and NoData both do with DebugDM.
     */
    static Map<TypeId, Class<? extends Transformable>> TYPEID_TO_TRANSFORMABLECLASS_MAP = new HashMap<TypeId, Class<? extends Transformable>>() {
        {
            put(TypeId.ComplexVibeHandle, ComplexVibeHandle.class);
            put(TypeId.DataHandle, DataHandle.class);
            put(TypeId.DataFrame, DataFrame.class);
            put(TypeId.Debug, DebugDM.class);
            put(TypeId.Header, HeaderDM.class);
            put(TypeId.ListSummary, ListSummary.class);
            put(TypeId.ModulePage, ModulePage.class);
            put(TypeId.GarraliaHome, HomeDM.class);
            put(TypeId.NoData, DebugDM.class);
            put(TypeId.Text, TextDM.class);
            put(TypeId.SimpleSummary, SimpleSummary.class);
            put(TypeId.SimpleVibeHandle, SimpleVibeHandle.class);
            put(TypeId.ImageHandle, ImageHandle.class);
            put(TypeId.ImageSummary, ImageSummary.class);
            put(TypeId.ModuleBar, ModuleBarDM.class);
            put(TypeId.Button, ButtonDM.class);
            put(TypeId.List, ListDM.class);
            put(TypeId.AiringSummary, AiringSummaryDM.class);
            put(TypeId.OttSummary, OTTSummaryDM.class);
            put(TypeId.RatingSummary, RatingSummaryDM.class);
            put(TypeId.VideoSummary, VideoSummaryDM.class);
            put(TypeId.SelectionList, SelectionListDM.class);
            put(TypeId.SelectionListItem, SelectionListItem.class);
            put(TypeId.TwoColumnListItem, TwoColumnListItemDM.class);
            put(TypeId.VibeList, VibeListDM.class);
            put(TypeId.CreditSummaryModule, CreditSummaryModuleDM.class);
            put(TypeId.CreditRoleSummary, CreditRoleSummaryDM.class);
            put(TypeId.StationAiringSummary, StationAiringSummaryDM.class);
            put(TypeId.ReviewFullView, ReviewFullViewDM.class);
            put(TypeId.TabbedListSummary, TabbedListSummaryDM.class);
            put(TypeId.ReviewSummary, ReviewSummaryDM.class);
            put(TypeId.ReviewSummaryCollection, ReviewSummaryCollectionDM.class);
            put(TypeId.FirehoseFullView, FirehoseFullViewDM.class);

            put(TypeId.NodeBom, com.garralia.vue.contentcatalog.btv.models.firehose.Node.class);
            put(TypeId.DataNodeBom, DataNode.class);
            put(TypeId.SubmitPanelBom, SubmitPanel.class);
            put(TypeId.PanelBom, Panel.class);
            put(TypeId.CheckBoxBom, CheckBox.class);
            put(TypeId.TabCollection, TabCollectionDM.class);
            put(TypeId.RadioButtonBom, RadioButton.class);
            put(TypeId.FormSubmissionBom, FormSubmission.class);
            put(TypeId.FormBom, Form.class);
            put(TypeId.EventActionBom, EventAction.class);
            put(TypeId.ActionListBom, ActionList.class);
            put(TypeId.NodeVisibilityActionBom, NodeVisibilityAction.class);
            put(TypeId.SetPropertyActionBom, SetPropertyAction.class);
            put(TypeId.InputBom, Input.class);
            put(TypeId.InputSubmissionBom, InputSubmission.class);

            put(TypeId.MyQueue, MyQueueDM.class);
            put(TypeId.MyQueueCollection, MyQueueCollectionDM.class);
            put(TypeId.SettingsGroup, SettingsDM.class);
            put(TypeId.SettingsCollection, SettingsCollectionDM.class);

            put(TypeId.ClientStringDM, ClientString.class);
            put(TypeId.VueCatalogHome, VueCatalogHomeDM.class);
            put(TypeId.ViewSwitcherBom, ViewSwitcherBom.class);
            put(TypeId.WidgetListBom, WidgetListBom.class);
            put(TypeId.WidgetListItemBom, WidgetListItemBom.class);
            put(TypeId.NamedItem, NamedItem.class);
            put(TypeId.WidgetBom, WidgetBom.class);
            put(TypeId.OverflowMenuBom, OverflowMenuBom.class);
            put(TypeId.TemplateBom, TemplateBom.class);
            put(TypeId.TemplatePropertyBom, TemplateProperty.class);
            put(TypeId.LabelBom, LabelBom.class);
            put(TypeId.NodeReferenceBom, NodeReferenceBom.class);
            put(TypeId.DataRequestActionBom, DataRequestActionBom.class);
            put(TypeId.IndicatorActionBom, IndicatorActionBom.class);
            put(TypeId.PrototypeValue, PrototypeValueDM.class);
            put(TypeId.TransformString, TransformString.class);
            put(TypeId.TransformableBool, TransformableBool.class);
            put(TypeId.DataHandleNamedTemplateParams, DataHandleNamedTemplateParams.class);
            put(TypeId.MyCollection, MyCollectionDM.class);
            put(TypeId.CollectionDetail, CollectionDetailDM.class);
            put(TypeId.TransformableNumber, TransformableNumber.class);
            put(TypeId.BlankState, BlankStateDM.class);
            put(TypeId.BlankStateCollection, BlankStateCollectionDM.class);
            put(TypeId.TwoPaneModule, TwoPaneModuleDM.class);
            put(TypeId.ClientActionBom, ClientAction.class);
            put(TypeId.FilterListSummary, FilterListSummary.class);
            put(TypeId.ChannelDetail, ChannelDetailDm.class);
            put(TypeId.PinModResponse, PinModResponse.class);
            put(TypeId.Label, LabelDm.class);
            put(TypeId.SettingsItem, SettingsItemDM.class);
            put(TypeId.StationHeader, StationHeaderDM.class);
            put(TypeId.NodeBom, com.garralia.vue.contentcatalog.btv.models.firehose.Node.class);
            put(TypeId.DataNodeBom, DataNode.class);
            put(TypeId.SubmitPanelBom, SubmitPanel.class);
            put(TypeId.PanelBom, Panel.class);
            put(TypeId.CheckBoxBom, CheckBox.class);
            put(TypeId.RadioButtonBom, RadioButton.class);
            put(TypeId.FormBom, Form.class);
            put(TypeId.InputBom, Input.class);
            put(TypeId.WidgetListBom, WidgetListBom.class);
            put(TypeId.WidgetListItemBom, WidgetListItemBom.class);
            put(TypeId.WidgetBom, WidgetBom.class);
            put(TypeId.OverflowMenuBom, OverflowMenuBom.class);
            put(TypeId.TemplateBom, TemplateBom.class);
            put(TypeId.TemplatePropertyBom, TemplateProperty.class);
            put(TypeId.LabelBom, LabelBom.class);
            put(TypeId.NodeReferenceBom, NodeReferenceBom.class);

            put(TypeId.Tab, TabDM.class);

            put(TypeId.ChromecastInfo, ChromecastInfoDM.class);
            put(TypeId.ProgramFormatPlayInfo, ProgramFormatPlayInfo.class);
            put(TypeId.DescriptionSummary, DescriptionSummaryDM.class);
            put(TypeId.EventData, EventData.class);
            put(TypeId.SearchResultData, SearchResult.class);
            put(TypeId.SimpleRating, SimpleRatingDM.class);
            put(TypeId.AlertSettings, AlertSettingsDM.class);
            put(TypeId.ProgramSupportSummary, ProgramFormatSummaryDM.class);
            put(TypeId.ActionBom, Action.class);
            put(TypeId.HomePage, ExpandHomeModuleListDM.class);
        }
    };

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so every
        // non-Transformable type, such as strings, lists or primitives, goes to the other
        // factories untouched.
        if (!Transformable.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // The delegate is the adapter Gson would pick if this factory were skipped, typically the
        // reflective one for the requested class. Using it rather than gson.getAdapter(type)
        // avoids being handed this same wrapper again and recursing without end.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        // One wrapper is built per requested type and captures that type and its delegate. Gson
        // caches adapters per type, so repeated reads of the same class reuse it.
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader in) {
                // The whole value is parsed into a tree first because "_tid" may appear anywhere
                // among the object's members and must be known before choosing which adapter binds
                // the rest.
                JsonElement je = Streams.parse(in);
                if (je == null)
                    throw new RuntimeException("Bad Json stream ");
                // A JSON null where a Transformable is expected reads back as a Java null, with no
                // type lookup.
                if (je.isJsonNull())
                    return null;
                // Only objects get past this point. An array or primitive in a Transformable
                // position makes getAsJsonObject throw IllegalStateException.
                JsonObject jo = je.getAsJsonObject();
                if (jo == null)
                    throw new RuntimeException("Bad Json: " + je.toString());
                // "_tid" is required on every Transformable object, including nested ones, since
                // each nested Transformable field passes through this same adapter.
                JsonElement tid = jo.get("_tid");
                if (tid == null)
                    throw new RuntimeException("No _tid in json: " + je.toString());
                // The field is read as an int and widened to a long for TypeId.fromLong. A "_tid"
                // written as a string of digits is also accepted by getAsInt, while a non-numeric
                // one throws NumberFormatException.
                TypeId typeId = TypeId.fromLong(tid.getAsInt());
                // A raw Class is used because the map's wildcard type cannot become the
                // TypeAdapter<T> the caller expects without an unchecked cast.
                Class clazz = TYPEID_TO_TRANSFORMABLECLASS_MAP.get(typeId);
                if (clazz == null)
                    throw new RuntimeException("No TypeId of type: " + typeId);
                // Worked example: a field declared as Transformable whose JSON carries the Text id
                // maps to TextDM, which differs from Transformable, so the else branch asks Gson
                // for TextDM's adapter. That adapter also comes from this factory. It re-reads the
                // same tree, finds TextDM equal to its own raw type and hands the tree to its
                // delegate to fill the fields.
                if (clazz == type.getRawType()) {
                    return delegate.fromJsonTree(je);
                } else {
                    // The result is cast to T unchecked, so the class mapped to the id must be
                    // assignable to the declared type. A mismatch, such as a TextDM id in a field
                    // typed ButtonDM, is not caught here and fails only where the caller stores or
                    // uses the value.
                    TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(clazz);
                    return adapter.fromJsonTree(je);
                }
            }

            // Writing mirrors reading but takes the id from the value itself rather than from
            // JSON. The output therefore follows the runtime object's class, not the declared
            // field type.
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value != null) {
                    // getTypeId is the object's own id, converted the same way as on read, so an
                    // object whose id is absent from the table cannot be written.
                    TypeId typeId = TypeId.fromLong(((Transformable)value).getTypeId());
                    Class clazz = TYPEID_TO_TRANSFORMABLECLASS_MAP.get(typeId);
                    if (clazz == null)
                        throw new RuntimeException("No TypeId of type: " + typeId);
                    // A field declared with the exact mapped class uses the delegate directly. A
                    // field declared as a supertype goes through the concrete class's adapter,
                    // which re-enters this factory and then takes this branch. No "_tid" is added
                    // here, so any id in the output comes from what the chosen adapter writes.
                    if (clazz == type.getRawType()) {
                        delegate.write(out, value);
                    } else {
                        // The adapter is typed as Transformable rather than T because the concrete
                        // class's adapter is not an adapter for T, and the value is cast to match
                        // it.
                        TypeAdapter<Transformable> adapter = (TypeAdapter<Transformable>) gson.getAdapter(clazz);
                        adapter.write(out, (Transformable)value);
                    }
                        }
                else {
                    // A null value skips the table lookup and is passed straight to the delegate.
                    // With Gson's reflective adapter this writes a JSON null, which the writer
                    // keeps or drops according to its serializeNulls setting.
                    delegate.write(out, value);
                }

            }
        };
    }
}
