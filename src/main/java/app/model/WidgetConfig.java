package app.model;

import app.resource.ResourceManager;
import app.todolist.manager.WidgetStyleManager;
import app.todolist.model.WidgetSettingInfo;

import com.lorberio.resimpl.skin.data.SkinEntry;

public class WidgetConfig {
    public WidgetSettingInfo getSettings() {
        return settings;
    }

    public WidgetStyle getStyle() {
        return style;
    }

    public WidgetSettingInfo settings;
    public WidgetStyle style;
    public int alpha;

    public SkinEntry skin;

    /**
     * Looks up skin and style by the ids in settings. A null style throws below.
     */
    public WidgetConfig(WidgetSettingInfo settings, int alpha) {
        this.settings = settings;

        {
            this.skin = ResourceManager.getSkin().getSkinOrDefault(settings.getSkinIdCompat());
        }

        {
            this.style = WidgetStyleManager.getInstance().getStyle(settings.getWidgetStyleId());
        }
        this.alpha = alpha;

        {
            // A non-zero shadow color already on the style replaces the alpha argument. The value
            // is then written back into the style object, so if the same object is returned again,
            // later configs keep it instead of their own alpha.
            if(style.getShadowColor() != 0) {
                this.alpha = style.getShadowColor();
            }

            style.setShadowColor(this.alpha);
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public SkinEntry getSkin() {
        return skin;
    }
}
