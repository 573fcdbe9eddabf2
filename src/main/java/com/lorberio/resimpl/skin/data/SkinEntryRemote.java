/*
 * Holds a skin's settings as flat fields with getters; only hide also has a setter. Gson fills the
 * fields by their Java names, since none carries a serialized-name mapping. The Parcelable half
 * lets the object pass between components, which depends on writeToParcel and the Parcel
 * constructor keeping the same order field for field. The four rule lists are what ResourceRule
 * exposes, and they are returned as the same list objects the entry holds.
 */
package com.lorberio.resimpl.skin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import resource.ResourceRule;

/**
 * One skin as the skin config (server or bundled config_skin.json) describes it, read by Gson.
 * SkinEntry.copyData takes its server fields into the stored skin. The country and language lists
 * decide where the skin is hidden.
 */
public class SkinEntryRemote implements Parcelable, ResourceRule {

    /**
     * A field with no matching key in the JSON keeps its Java default: 0 for type, false for the
     * flags, null for every String and list.
     */
    private int type;
    private boolean premium;
    private boolean light;
    /**
     * Because hide has a setter, a caller can mark an entry hidden after parsing. The value is
     * written to the parcel, so a copy made by parceling keeps it.
     */
    private boolean hide;
    /**
     * Every String is passed through exactly as read. Nothing here checks or parses them, so empty
     * or malformed values reach callers unchanged.
     */
    private String skinId;
    private String eventName;
    private String mainTexture;
    private String menuImg;
    private String calendarBgImg;
    private String coverImg;
    private String checkImg;
    private String widgetHeadBg;
    private String widgetBtnBg;
    private String widgetContentBg;
    private String chPrimary;
    private String chPrimary2;
    private String chText;
    private String chBg;
    private String viewBg;
    private String chDialog;
    private String chMainTab;
    private String chMainStart;
    private String chMainCenter;
    private String chMainEnd;
    private String chTaskItemBg;
    private String chCalendarBg;
    private String chCalendarStart;
    private String chCalendarCenter;
    private String chCalendarEnd;
    private String chMineItemBg;
    private String chDrawerBg;
    private String chDrawerIcon;
    private String chrLine;
    private String chrBright;
    private String chrSkin;
    private String chVipContinueStart;
    private String chVipContinueEnd;
    private String chVipBg;
    private String chVipIcon;
    private String chVipCard;
    private String chVipCardText;
    private String chVipCardTextSp;
    private String chVipTextIcon;
    private String chVipRecommend;
    private String chVipHighlight;
    private String zipUrl;
    /**
     * invalidateTime stays the raw JSON string; any parsing or comparison happens wherever it is
     * read.
     */
    private String invalidateTime;
    /**
     * Any of these lists is null when the JSON omits it. Null survives the parcel round trip as
     * null, not as an empty list.
     */
    private List<String> filterCountry;
    private List<String> selectCountry;
    private List<String> filterLan;
    private List<String> selectedLan;

    /**
     * Gson builds instances through this no-argument constructor. Any field initializers would
     * therefore act as defaults for missing keys; there are none.
     */
    public SkinEntryRemote() {
    }

    /**
     * Reads in the order writeToParcel writes: type, the flags, the strings, then the rule lists.
     */
    public SkinEntryRemote(Parcel in) {
        // Each read takes the next value in the stream. A field added to one method and not the
        // other shifts every later field and can misread a string as a list.
        type = in.readInt();
        // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any nonzero byte
        // reads back as true.
        premium = in.readByte() != 0;
        light = in.readByte() != 0;
        hide = in.readByte() != 0;
        // readString returns null where writeString wrote null, so absent strings stay absent
        // after the round trip.
        skinId = in.readString();
        eventName = in.readString();
        mainTexture = in.readString();
        menuImg = in.readString();
        calendarBgImg = in.readString();
        coverImg = in.readString();
        checkImg = in.readString();
        widgetHeadBg = in.readString();
        widgetBtnBg = in.readString();
        widgetContentBg = in.readString();
        chPrimary = in.readString();
        chPrimary2 = in.readString();
        chText = in.readString();
        chBg = in.readString();
        viewBg = in.readString();
        chDialog = in.readString();
        chMainTab = in.readString();
        chMainStart = in.readString();
        chMainCenter = in.readString();
        chMainEnd = in.readString();
        chTaskItemBg = in.readString();
        chCalendarBg = in.readString();
        chCalendarStart = in.readString();
        chCalendarCenter = in.readString();
        chCalendarEnd = in.readString();
        chMineItemBg = in.readString();
        chDrawerBg = in.readString();
        chDrawerIcon = in.readString();
        chrLine = in.readString();
        chrBright = in.readString();
        chrSkin = in.readString();
        chVipContinueStart = in.readString();
        chVipContinueEnd = in.readString();
        chVipBg = in.readString();
        chVipIcon = in.readString();
        chVipCard = in.readString();
        chVipCardText = in.readString();
        chVipCardTextSp = in.readString();
        chVipTextIcon = in.readString();
        chVipRecommend = in.readString();
        chVipHighlight = in.readString();
        zipUrl = in.readString();
        invalidateTime = in.readString();
        // createStringArrayList builds a new ArrayList, so the rebuilt object shares no list with
        // the one that was written.
        filterCountry = in.createStringArrayList();
        selectCountry = in.createStringArrayList();
        filterLan = in.createStringArrayList();
        selectedLan = in.createStringArrayList();
    }

    /**
     * The Parcelable mechanism finds the rebuilder through this public static field named CREATOR.
     * Renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<SkinEntryRemote> CREATOR = new Creator<SkinEntryRemote>() {
        @Override
        public SkinEntryRemote createFromParcel(Parcel in) {
            return new SkinEntryRemote(in);
        }

        @Override
        public SkinEntryRemote[] newArray(int size) {
            // Only sizes the array; every slot stays null until filled.
            return new SkinEntryRemote[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Mirrors the Parcel constructor: type first, then the three flags, the strings in
        // declaration order, then the four lists.
        parcel.writeInt(type);
        parcel.writeByte((byte) (premium ? 1 : 0));
        parcel.writeByte((byte) (light ? 1 : 0));
        parcel.writeByte((byte) (hide ? 1 : 0));
        parcel.writeString(skinId);
        parcel.writeString(eventName);
        parcel.writeString(mainTexture);
        parcel.writeString(menuImg);
        parcel.writeString(calendarBgImg);
        parcel.writeString(coverImg);
        parcel.writeString(checkImg);
        parcel.writeString(widgetHeadBg);
        parcel.writeString(widgetBtnBg);
        parcel.writeString(widgetContentBg);
        parcel.writeString(chPrimary);
        parcel.writeString(chPrimary2);
        parcel.writeString(chText);
        parcel.writeString(chBg);
        parcel.writeString(viewBg);
        parcel.writeString(chDialog);
        parcel.writeString(chMainTab);
        parcel.writeString(chMainStart);
        parcel.writeString(chMainCenter);
        parcel.writeString(chMainEnd);
        parcel.writeString(chTaskItemBg);
        parcel.writeString(chCalendarBg);
        parcel.writeString(chCalendarStart);
        parcel.writeString(chCalendarCenter);
        parcel.writeString(chCalendarEnd);
        parcel.writeString(chMineItemBg);
        parcel.writeString(chDrawerBg);
        parcel.writeString(chDrawerIcon);
        parcel.writeString(chrLine);
        parcel.writeString(chrBright);
        parcel.writeString(chrSkin);
        parcel.writeString(chVipContinueStart);
        parcel.writeString(chVipContinueEnd);
        parcel.writeString(chVipBg);
        parcel.writeString(chVipIcon);
        parcel.writeString(chVipCard);
        parcel.writeString(chVipCardText);
        parcel.writeString(chVipCardTextSp);
        parcel.writeString(chVipTextIcon);
        parcel.writeString(chVipRecommend);
        parcel.writeString(chVipHighlight);
        parcel.writeString(zipUrl);
        parcel.writeString(invalidateTime);
        // writeStringList keeps element order and marks a null list so the reader turns it back
        // into null.
        parcel.writeStringList(filterCountry);
        parcel.writeStringList(selectCountry);
        parcel.writeStringList(filterLan);
        parcel.writeStringList(selectedLan);
    }

    /**
     * type is carried as a bare int; this class gives no meaning to any of its values.
     */
    public int getType() {
        return type;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isLight() {
        return light;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getSkinId() {
        return skinId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getMainTexture() {
        return mainTexture;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public String getCalendarBgImg() {
        return calendarBgImg;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCheckImg() {
        return checkImg;
    }

    public String getWidgetHeadBg() {
        return widgetHeadBg;
    }

    public String getWidgetBtnBg() {
        return widgetBtnBg;
    }

    public String getWidgetContentBg() {
        return widgetContentBg;
    }

    public String getChPrimary() {
        return chPrimary;
    }

    public String getChPrimary2() {
        return chPrimary2;
    }

    public String getChText() {
        return chText;
    }

    public String getChBg() {
        return chBg;
    }

    public String getViewBg() {
        return viewBg;
    }

    public String getChDialog() {
        return chDialog;
    }

    public String getChMainTab() {
        return chMainTab;
    }

    public String getChMainStart() {
        return chMainStart;
    }

    public String getChMainCenter() {
        return chMainCenter;
    }

    public String getChMainEnd() {
        return chMainEnd;
    }

    public String getChTaskItemBg() {
        return chTaskItemBg;
    }

    public String getChCalendarBg() {
        return chCalendarBg;
    }

    public String getChCalendarStart() {
        return chCalendarStart;
    }

    public String getChCalendarCenter() {
        return chCalendarCenter;
    }

    public String getChCalendarEnd() {
        return chCalendarEnd;
    }

    public String getChMineItemBg() {
        return chMineItemBg;
    }

    public String getChDrawerBg() {
        return chDrawerBg;
    }

    public String getChDrawerIcon() {
        return chDrawerIcon;
    }

    public String getChrLine() {
        return chrLine;
    }

    public String getChrBright() {
        return chrBright;
    }

    public String getChrSkin() {
        return chrSkin;
    }

    public String getChVipContinueStart() {
        return chVipContinueStart;
    }

    public String getChVipContinueEnd() {
        return chVipContinueEnd;
    }

    public String getChVipBg() {
        return chVipBg;
    }

    public String getChVipIcon() {
        return chVipIcon;
    }

    public String getChVipCard() {
        return chVipCard;
    }

    public String getChVipCardText() {
        return chVipCardText;
    }

    public String getChVipCardTextSp() {
        return chVipCardTextSp;
    }

    public String getChVipTextIcon() {
        return chVipTextIcon;
    }

    public String getChVipRecommend() {
        return chVipRecommend;
    }

    public String getChVipHighlight() {
        return chVipHighlight;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getInvalidateTime() {
        return invalidateTime;
    }

    /**
     * These four overrides return the stored lists themselves, not copies, so a caller that edits
     * one changes this entry too.
     */
    @Override
    public List<String> getFilterCountry() {
        return filterCountry;
    }

    @Override
    public List<String> getSelectCountry() {
        return selectCountry;
    }

    @Override
    public List<String> getFilterLan() {
        return filterLan;
    }

    @Override
    public List<String> getSelectedLan() {
        return selectedLan;
    }
}
