/*
 * Fills a new SkinEntry with fixed color strings for each screen area, picking the light or dark
 * set by the flag. The entry is marked as a free color skin that is already downloaded, and its id
 * doubles as its event name.
 */
package skins;

import com.lorberio.resimpl.skin.data.SkinEntry;

/**
 * Builds the two skins that need no download or config: the light default and the dark one.
 * Their colors are plain values, so every screen can be drawn before any skin config is read.
 */
public class SkinEntryFactory {

    public static SkinEntry create(String skinId, boolean light) {
        SkinEntry entry = new SkinEntry();
        entry.setSkinId(skinId);
        entry.setLight(light);
        entry.setType(SkinEntry.TYPE_COLOR);
        entry.setPremium(false);
        // Marked as downloaded so nothing tries to fetch resources for it.
        entry.setDownloaded(true);
        entry.setEventName(skinId);
        if (light) {
            entry.setChPrimary("#3D7BF7");
            entry.setChPrimary2("#6C9BFA");
            entry.setChText("#000000");
            entry.setChBg("#F4F6FA");
            entry.setChDialog("#FFFFFF");
            entry.setChMainTab("#FFFFFF");
            // Unlike the dark set, start, center and end hold three different values here.
            entry.setChMainStart("#3D7BF7");
            entry.setChMainCenter("#5A8FF8");
            entry.setChMainEnd("#7AA6FA");
            entry.setChTaskItemBg("#FFFFFF");
            entry.setChCalendarBg("#FFFFFF");
            entry.setChCalendarStart("#3D7BF7");
            entry.setChCalendarCenter("#5A8FF8");
            entry.setChCalendarEnd("#7AA6FA");
            entry.setChMineItemBg("#FFFFFF");
            entry.setChDrawerBg("#FFFFFF");
            entry.setChDrawerIcon("#3D7BF7");
        } else {
            entry.setChPrimary("#5C8DFF");
            entry.setChPrimary2("#7FA5FF");
            entry.setChText("#FFFFFF");
            entry.setChBg("#121212");
            entry.setChDialog("#2A2A2A");
            entry.setChMainTab("#1E1E1E");
            // In the dark set, start, center and end share one value, so anything drawn from them
            // comes out as a single flat tone matching the tab, card and drawer surfaces.
            entry.setChMainStart("#1E1E1E");
            entry.setChMainCenter("#1E1E1E");
            entry.setChMainEnd("#1E1E1E");
            entry.setChTaskItemBg("#1E1E1E");
            entry.setChCalendarBg("#1E1E1E");
            entry.setChCalendarStart("#1E1E1E");
            entry.setChCalendarCenter("#1E1E1E");
            entry.setChCalendarEnd("#1E1E1E");
            entry.setChMineItemBg("#1E1E1E");
            entry.setChDrawerBg("#1E1E1E");
            entry.setChDrawerIcon("#5C8DFF");
        }
        return entry;
    }
}
