package androidx.core;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#alpha}
         * attribute's value can be found in the {@link #ColorStateListItem} array.
         */
        public static final int ColorStateListItem_android_alpha = 1;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#color}
         * attribute's value can be found in the {@link #ColorStateListItem} array.
         */
        public static final int ColorStateListItem_android_color = 0;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontVariationSettings}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#ttcIndex}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_android_ttcIndex = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_font = 5;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontStyle = 6;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontVariationSettings}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontVariationSettings = 7;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_fontWeight = 8;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#ttcIndex}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         */
        public static final int FontFamilyFont_ttcIndex = 9;

        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>This symbol is the offset where the {@link androidx.core.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.
         */
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#color}
         * attribute's value can be found in the {@link #GradientColorItem} array.
         */
        public static final int GradientColorItem_android_color = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#offset}
         * attribute's value can be found in the {@link #GradientColorItem} array.
         */
        public static final int GradientColorItem_android_offset = 1;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#centerColor}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_centerColor = 7;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#centerX}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_centerX = 3;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#centerY}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_centerY = 4;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#endColor}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_endColor = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#endX}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_endX = 10;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#endY}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_endY = 11;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#gradientRadius}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_gradientRadius = 5;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#startColor}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_startColor = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#startX}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_startX = 8;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#startY}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_startY = 9;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#tileMode}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_tileMode = 6;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#type}
         * attribute's value can be found in the {@link #GradientColor} array.
         */
        public static final int GradientColor_android_type = 2;
        /**
         * Attributes that can be used with a ColorStateListItem.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ColorStateListItem_alpha androidx:alpha}</code></td><td>Alpha multiplier applied to the base color.</td></tr>
         * <tr><td><code>{@link #ColorStateListItem_android_alpha android:alpha}</code></td><td>Alpha value of the color in this item.</td></tr>
         * <tr><td><code>{@link #ColorStateListItem_android_color android:color}</code></td><td>Base hex color value.</td></tr>
         * </table>
         * @see #ColorStateListItem_alpha
         * @see #ColorStateListItem_android_alpha
         * @see #ColorStateListItem_android_color
         */
        public static final int[] ColorStateListItem = {
                16843173, 16843551, 2130903079
        };
        /**
         * Attributes that can be used with a FontFamily.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderAuthority androidx:fontProviderAuthority}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderCerts androidx:fontProviderCerts}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy androidx:fontProviderFetchStrategy}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout androidx:fontProviderFetchTimeout}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderPackage androidx:fontProviderPackage}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderQuery androidx:fontProviderQuery}</code></td><td></td></tr>
         * </table>
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {
                2130903260, 2130903261, 2130903262, 2130903263, 2130903264,
                2130903265
        };
        /**
         * Attributes that can be used with a FontFamilyFont.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_font android:font}</code></td><td>The reference to the font file.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontStyle android:fontStyle}</code></td><td>The style of the font, normal or italic.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontVariationSettings android:fontVariationSettings}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontWeight android:fontWeight}</code></td><td>The weight of the font.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_ttcIndex android:ttcIndex}</code></td><td>The index of the font in the tcc font file.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_font androidx:font}</code></td><td>The reference to the font file.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontStyle androidx:fontStyle}</code></td><td>The style of the font, normal or italic.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontVariationSettings androidx:fontVariationSettings}</code></td><td>Sets fontVariationSettings.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontWeight androidx:fontWeight}</code></td><td>Sets fontWeight.</td></tr>
         * <tr><td><code>{@link #FontFamilyFont_ttcIndex androidx:ttcIndex}</code></td><td>The index of the font in the tcc font file.</td></tr>
         * </table>
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontVariationSettings
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_android_ttcIndex
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontVariationSettings
         * @see #FontFamilyFont_fontWeight
         * @see #FontFamilyFont_ttcIndex
         */
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130903258, 2130903266, 2130903267,
                2130903268, 2130903566
        };
        /**
         * Attributes that can be used with a GradientColor.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GradientColor_android_centerColor android:centerColor}</code></td><td>The center color of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_centerX android:centerX}</code></td><td>The x position of the center of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_centerY android:centerY}</code></td><td>The y position of the center of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_endColor android:endColor}</code></td><td>The end color of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_endX android:endX}</code></td><td>The x position of the end of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_endY android:endY}</code></td><td>The y position of the end of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_gradientRadius android:gradientRadius}</code></td><td>The radius for a radial or sweep gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_startColor android:startColor}</code></td><td>The start color of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_startX android:startX}</code></td><td>The x position of the start of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_startY android:startY}</code></td><td>The y position of the start of the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColor_android_tileMode android:tileMode}</code></td><td>Defines the {@link android.graphics.Shader.TileMode} to use:</td></tr>
         * <tr><td><code>{@link #GradientColor_android_type android:type}</code></td><td>Defines the type of gradient to render:</td></tr>
         * </table>
         * @see #GradientColor_android_centerColor
         * @see #GradientColor_android_centerX
         * @see #GradientColor_android_centerY
         * @see #GradientColor_android_endColor
         * @see #GradientColor_android_endX
         * @see #GradientColor_android_endY
         * @see #GradientColor_android_gradientRadius
         * @see #GradientColor_android_startColor
         * @see #GradientColor_android_startX
         * @see #GradientColor_android_startY
         * @see #GradientColor_android_tileMode
         * @see #GradientColor_android_type
         */
        public static final int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051
        };
        /**
         * Attributes that can be used with a GradientColorItem.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GradientColorItem_android_color android:color}</code></td><td>The color at this offset in the gradient.</td></tr>
         * <tr><td><code>{@link #GradientColorItem_android_offset android:offset}</code></td><td>The offset of the color item in the range [0,1].</td></tr>
         * </table>
         * @see #GradientColorItem_android_color
         * @see #GradientColorItem_android_offset
         */
        public static final int[] GradientColorItem = {
                16843173, 16844052
        };
        private styleable() {
        }
    }


    /**
     * Styles.
     */
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755288;

        public static final int TextAppearance_Compat_Notification_Info = 2131755289;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131755291;

        public static final int TextAppearance_Compat_Notification_Time = 2131755294;

        public static final int TextAppearance_Compat_Notification_Title = 2131755296;

        public static final int Widget_Compat_NotificationActionContainer = 2131755464;

        public static final int Widget_Compat_NotificationActionText = 2131755465;
        private style() {
        }
    }


    /**
     * Strings.
     */
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689589;
        private string() {
        }
    }


    /**
     * Layouts.
     */
    public static final class layout {
        public static final int notification_action = 2131427416;

        public static final int notification_action_tombstone = 2131427417;

        public static final int notification_template_custom_big = 2131427424;

        public static final int notification_template_icon_group = 2131427425;

        public static final int notification_template_part_chronometer = 2131427429;

        public static final int notification_template_part_time = 2131427430;
        private layout() {
        }
    }


    /**
     * Integers.
     */
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296271;
        private integer() {
        }
    }


    /**
     * Ids.
     */
    public static final class id {
        public static final int action_container = 2131231038;

        public static final int action_divider = 2131231040;

        public static final int action_image = 2131231042;

        public static final int action_text = 2131231048;

        public static final int actions = 2131231049;

        public static final int async = 2131231057;

        public static final int blocking = 2131231061;

        public static final int chronometer = 2131231071;

        public static final int forever = 2131231107;

        public static final int icon = 2131231116;

        public static final int icon_group = 2131231117;

        public static final int info = 2131231129;

        public static final int italic = 2131231131;

        public static final int line1 = 2131231137;

        public static final int line3 = 2131231138;

        public static final int normal = 2131231165;

        public static final int notification_background = 2131231166;

        public static final int notification_main_column = 2131231167;

        public static final int notification_main_column_container = 2131231168;

        public static final int right_icon = 2131231181;

        public static final int right_side = 2131231182;

        public static final int tag_transition_group = 2131231227;

        public static final int tag_unhandled_key_event_manager = 2131231228;

        public static final int tag_unhandled_key_listeners = 2131231229;

        public static final int text = 2131231230;

        public static final int text2 = 2131231231;

        public static final int time = 2131231239;

        public static final int title = 2131231240;
        private id() {
        }
    }


    /**
     * Drawables.
     */
    public static final class drawable {
        public static final int notification_action_background = 2131165375;

        public static final int notification_bg = 2131165376;

        public static final int notification_bg_low = 2131165377;

        public static final int notification_bg_low_normal = 2131165378;

        public static final int notification_bg_low_pressed = 2131165379;

        public static final int notification_bg_normal = 2131165380;

        public static final int notification_bg_normal_pressed = 2131165381;

        public static final int notification_icon_background = 2131165382;

        public static final int notification_template_icon_bg = 2131165383;

        public static final int notification_template_icon_low_bg = 2131165384;

        public static final int notification_tile_bg = 2131165385;

        public static final int notify_panel_notification_icon_bg = 2131165386;
        private drawable() {
        }
    }


    /**
     * Dimensions.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099726;

        public static final int compat_button_inset_vertical_material = 2131099727;

        public static final int compat_button_padding_horizontal_material = 2131099728;

        public static final int compat_button_padding_vertical_material = 2131099729;

        public static final int compat_control_corner_material = 2131099730;

        public static final int compat_notification_large_icon_max_height = 2131099731;

        public static final int compat_notification_large_icon_max_width = 2131099732;

        public static final int notification_action_icon_size = 2131099840;

        public static final int notification_action_text_size = 2131099841;

        public static final int notification_big_circle_margin = 2131099842;

        public static final int notification_content_margin_start = 2131099843;

        public static final int notification_large_icon_height = 2131099844;

        public static final int notification_large_icon_width = 2131099845;

        public static final int notification_main_column_padding_top = 2131099846;

        public static final int notification_media_narrow_margin = 2131099847;

        public static final int notification_right_icon_size = 2131099848;

        public static final int notification_right_side_padding_top = 2131099849;

        public static final int notification_small_icon_background_padding = 2131099850;

        public static final int notification_small_icon_size_as_large = 2131099851;

        public static final int notification_subtext_size = 2131099852;

        public static final int notification_top_pad = 2131099853;

        public static final int notification_top_pad_large_text = 2131099854;
        private dimen() {
        }
    }


    /**
     * Colors.
     */
    public static final class color {
        public static final int notification_action_color_filter = 2131034246;

        public static final int notification_icon_bg_color = 2131034247;

        public static final int ripple_material_light = 2131034258;

        public static final int secondary_text_default_material_light = 2131034260;
        private color() {
        }
    }


    /**
     * Attribute declarations.
     */
    public static final class attr {
        public static final int alpha = 2130903079;

        /**
         * <p>May be a compiled font file, referenced by resource ID.
         */
        public static final int font = 2130903258;

        public static final int fontProviderAuthority = 2130903260;

        public static final int fontProviderCerts = 2130903261;

        public static final int fontProviderFetchStrategy = 2130903262;

        public static final int fontProviderFetchTimeout = 2130903263;

        public static final int fontProviderPackage = 2130903264;

        public static final int fontProviderQuery = 2130903265;

        public static final int fontStyle = 2130903266;

        public static final int fontVariationSettings = 2130903267;

        public static final int fontWeight = 2130903268;

        public static final int ttcIndex = 2130903566;
        private attr() {
        }
    }
}
