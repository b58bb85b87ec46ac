/*
 * Builds a skin editor screen that stacks clothing images over a base skin, shows the result on a
 * rotatable player model and sends it out on Apply. The constructor registers the catalogue and
 * then reloads the saved base and items into loadedLayers, with their ids in currentItemIds. Every
 * change (item click, clear, new base file, model toggle) goes through updateCombinedSkin, which
 * composites the layers in getLayerOrder and swaps the preview texture that the dummy player
 * reads. The mouse handlers share the layout numbers and scrollOffset with the render methods, so
 * hit tests and drawing must stay in step. Apply saves the profile, composites a separate canvas
 * and hands it to SkinUploader, whose callbacks either close the screen or show an error.
 */
package net.fenrinia.customizeyourskin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1664;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_745;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Holds the state for a single opening of the editor. A new instance rebuilds the catalogue and
 * re-reads the profile.
 */
public class SkinEditorScreen extends class_437 {
    /**
     * Screen that the Back button switches to.
     */
    private final class_437 parent;
    /**
     * Set when an upload starts and cleared by either upload callback. While it is set, any
     * further Apply click returns at once.
     */
    private boolean isUploading = false;
    /**
     * File chosen in the dialog. It is copied into the profile only on Apply, so leaving through
     * Back keeps the stored base.
     */
    private File pendingBaseSkinFile = null;
    
    // Scroll
    private float scrollOffset = 0;
    private boolean isScrolling = false;

    /**
     * Catalogue entry. Its id is what the profile saves and what the grid compares against to mark
     * the equipped slot.
     */
    private static class ClothingItem {
        String id;
        class_2960 skinTexture;
        class_2960 iconTexture;

        /**
         * For example, ("g1", "glasses_1.png", "icon_glasses_1.png") gives
         * customizeyourskin:textures/accessories/glasses_1.png for the layer and
         * customizeyourskin:textures/icons/icon_glasses_1.png for the slot icon.
         */
        public ClothingItem(String id, String skinFileName, String iconFileName) {
            this.id = id;
            this.skinTexture = class_2960.method_60655("customizeyourskin", "textures/accessories/" + skinFileName);
            this.iconTexture = class_2960.method_60655("customizeyourskin", "textures/icons/" + iconFileName);
        }
    }

    /**
     * Filled by registerAllItems. FAVORITES and BASE get no list, so readers use getOrDefault or a
     * null check.
     */
    private final Map<Category, List<ClothingItem>> availableItems = new HashMap<>();
    /**
     * Id of the texture that currently holds the composite. It is null until the first
     * updateCombinedSkin call, and it is read at draw time by the dummy player's override and by
     * the Apply success callback.
     */
    private class_2960 uploadedSkinLocation = null;
    private class_745 dummyPlayer;
    /**
     * Radians around the vertical axis. It starts at PI and is changed only by dragging over the
     * preview.
     */
    private float currentRotationY = (float) Math.PI;
    /**
     * field_41123 is the non-slim value, saved as "classic" on Apply; field_41122 pairs with the
     * profile string "slim".
     */
    private class_8685.class_7920 currentModel = class_8685.class_7920.field_41123;
    /**
     * Decoded images keyed by category and owned by this screen. Whenever an image is replaced or
     * removed, the old one is closed first.
     */
    private final Map<Category, class_1011> loadedLayers = new HashMap<>();
    /**
     * Equipped item id per clothing category, kept in step with loadedLayers. BASE never gets an
     * entry here, so the saved item map never contains it.
     */
    private final Map<Category, String> currentItemIds = new HashMap<>();

    // Couleurs
    private final int COLOR_ACCENT = 0xFFE0E0FF;
    /**
     * Slot fill and border colours used by renderGrid. The equipped border takes priority over the
     * hover border.
     */
    private final int COLOR_SLOT_BG = 0xFF181820; 
    private final int COLOR_SLOT_BORDER = 0xFF2A2A35; 
    private final int COLOR_EQUIPPED = 0xFF00FF00;

    /**
     * The sidebar draws and hit-tests rows in declaration order. The profile stores the constant
     * names, not the name field.
     */
    private enum Category {
        FAVORITES("Favorites", "\u2b50"),
        BASE("Base", "\ud83d\udc64"),
        BANDANAS("Bandanas", "\ud83d\ude37"),
        GLASSES("Glasses", "\ud83d\udc53"),
        ACCESSORIES("Accessories", "\ud83d\udc8d"),
        HATS("Hats", "\ud83c\udfa9"),
        SUITS("Suits", "\ud83e\udde4"),
        SHIRTS("Shirts", "\ud83d\udc55"),
        OUTERWEAR("Outerwear", "\ud83e\udde5"),
        PANTS("Pants", "\ud83d\udc56"),
        SHOES("Shoes", "\ud83d\udc5f");

        /**
         * Display text. Its first character labels the sidebar row, and the whole string titles
         * the grid.
         */
        final String name;
        final String icon;
        Category(String name, String icon) { this.name = name; this.icon = icon; }
    }

    /**
     * Category whose list fills the grid. Changing it through the sidebar resets scrollOffset to
     * 0.
     */
    private Category selectedCategory = Category.GLASSES; 
    
    // Barre latérale fine
    private final int SIDEBAR_WIDTH = 45; 
    /**
     * With SIDEBAR_WIDTH 45 this puts previewStartX at 210. The three-column grid starts at x 60
     * and ends at 60 + 3*40 + 2*8 = 196.
     */
    private final int GRID_PANEL_WIDTH = 165; 

    // Coordonnées dynamiques (seront calculées dans init)
    private int previewStartX;
    /**
     * Horizontal centre of the area right of the panels, used for the model and the model toggle
     * button.
     */
    private int previewCenterX;

    /**
     * registerAllItems must run before loadInitialState, because loading matches saved ids against
     * availableItems. Both run before method_25426 builds the layout.
     */
    public SkinEditorScreen(class_437 parent) {
        super(class_2561.method_30163("Skin Editor"));
        this.parent = parent;
        this.registerAllItems();
        this.loadInitialState();
    }
    
    // LOGIQUE DE CHARGEMENT
    private void loadInitialState() {
        // Reads the saved model type and the map from category name to item id.
        SkinProfileManager.ProfileData data = SkinProfileManager.loadProfile();
        // Any model value other than exactly "slim", including null, falls back to field_41123.
        this.currentModel = "slim".equals(data.modelType) ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123;
        // Publishes the model to the client static right away, before any upload happens.
        CustomizeYourSkinClient.customSkinModel = this.currentModel;

        if (SkinProfileManager.hasBaseSkin()) {
            try (InputStream is = SkinProfileManager.getBaseSkinStream()) {
                if (is != null) {
                    // An image smaller than 64 in either dimension is closed and then rejected by
                    // the throw. The catch only prints it, so BASE stays absent and the composite
                    // starts from an empty canvas.
                    class_1011 img = class_1011.method_4309(is);
                    if (img.method_4307() < 64 || img.method_4323() < 64) { img.close(); throw new IllegalArgumentException("Skin smaller than 64x64"); }
                    this.loadedLayers.put(Category.BASE, img);
                }
            } catch(Exception e) { e.printStackTrace(); }
        }

        // Each saved entry is handled on its own, so one bad entry does not stop the rest from
        // loading.
        for (Map.Entry<String, String> entry : data.items.entrySet()) {
            try {
                // valueOf throws for a key that matches no constant. The outer catch prints the
                // error and moves on to the next entry.
                Category cat = Category.valueOf(entry.getKey());
                String itemId = entry.getValue();
                
                // Null for categories without a catalogue list, which skips those entries.
                List<ClothingItem> items = availableItems.get(cat);
                if (items != null) {
                    for (ClothingItem item : items) {
                        if (item.id.equals(itemId)) {
                            try {
                                // An empty lookup skips the item quietly, and the empty catch
                                // swallows decode errors. The break after it ends the search at
                                // the first matching id whether or not the load worked.
                                var resource = class_310.method_1551().method_1478().method_14486(item.skinTexture);
                                if (resource.isPresent()) {
                                    InputStream stream = resource.get().method_14482();
                                    loadedLayers.put(cat, class_1011.method_4309(stream));
                                    currentItemIds.put(cat, itemId);
                                    stream.close();
                                }
                            } catch(Exception e) {}
                            break;
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // A single composite after every layer is in place, so the first frame already shows the
        // saved outfit.
        this.updateCombinedSkin();
    }

    /**
     * Ids are what the profile stores, and they need not follow the file names (hat4 uses
     * helmet_1.png). Renaming an id makes an earlier saved choice stop matching. The grid shows
     * each list in insertion order.
     */
    private void registerAllItems() {
        // -- SUITS --
        List<ClothingItem> suits = new ArrayList<>();
        suits.add(new ClothingItem("suit1", "suit_1.png", "icon_suit_1.png"));
        suits.add(new ClothingItem("suit2", "suit_2.png", "icon_suit_2.png"));
        suits.add(new ClothingItem("suit3", "suit_3.png", "icon_suit_3.png"));
        suits.add(new ClothingItem("suit4", "suit_4.png", "icon_suit_4.png"));
        suits.add(new ClothingItem("suit5", "suit_5.png", "icon_suit_5.png"));
        suits.add(new ClothingItem("suit6", "suit_6.png", "icon_suit_6.png"));
        suits.add(new ClothingItem("suit7", "suit_7.png", "icon_suit_7.png"));
        suits.add(new ClothingItem("suit8", "suit_8.png", "icon_suit_8.png"));
        suits.add(new ClothingItem("suit9", "suit_9.png", "icon_suit_9.png"));
        suits.add(new ClothingItem("suit10", "suit_10.png", "icon_suit_10.png"));
        suits.add(new ClothingItem("suit11", "suit_11.png", "icon_suit_11.png"));
        suits.add(new ClothingItem("suit12", "suit_12.png", "icon_suit_12.png"));
        suits.add(new ClothingItem("suit13", "suit_13.png", "icon_suit_13.png"));
        suits.add(new ClothingItem("suit14", "suit_14.png", "icon_suit_14.png"));
        suits.add(new ClothingItem("suit15", "suit_15.png", "icon_suit_15.png"));
        suits.add(new ClothingItem("suit16", "suit_16.png", "icon_suit_16.png"));
        suits.add(new ClothingItem("suit17", "suit_17.png", "icon_suit_17.png"));
        suits.add(new ClothingItem("suit18", "suit_18.png", "icon_suit_18.png"));
        suits.add(new ClothingItem("suit19", "suit_19.png", "icon_suit_19.png"));
        suits.add(new ClothingItem("suit20", "suit_20.png", "icon_suit_20.png"));
        suits.add(new ClothingItem("suit21", "suit_21.png", "icon_suit_21.png"));
        suits.add(new ClothingItem("suit22", "suit_22.png", "icon_suit_22.png"));
        suits.add(new ClothingItem("suit23", "suit_23.png", "icon_suit_23.png"));
        suits.add(new ClothingItem("suit24", "suit_24.png", "icon_suit_24.png"));
        suits.add(new ClothingItem("suit25", "suit_25.png", "icon_suit_25.png"));
        suits.add(new ClothingItem("suit26", "suit_26.png", "icon_suit_26.png"));
        suits.add(new ClothingItem("suit27", "suit_27.png", "icon_suit_27.png"));
        availableItems.put(Category.SUITS, suits);

        // -- HEADWEAR (HATS & BANDANAS) --
        List<ClothingItem> bandage = new ArrayList<>();
        bandage.add(new ClothingItem("bandage1", "bandage_1.png", "icon_bandage_1.png"));
        availableItems.put(Category.BANDANAS, bandage);

        List<ClothingItem> glasses = new ArrayList<>();
        glasses.add(new ClothingItem("g1", "glasses_1.png", "icon_glasses_1.png"));
        glasses.add(new ClothingItem("g2", "glasses_2.png", "icon_glasses_2.png"));
        glasses.add(new ClothingItem("g3", "glasses_3.png", "icon_glasses_3.png"));
        glasses.add(new ClothingItem("g4", "glasses_4.png", "icon_glasses_4.png"));
        availableItems.put(Category.GLASSES, glasses);

        // Consolidation de tous les types de chapeaux
        List<ClothingItem> hats = new ArrayList<>();
        hats.add(new ClothingItem("hat1", "hat_1.png", "icon_hat_1.png"));
        hats.add(new ClothingItem("hat2", "hat_2.png", "icon_hat_2.png"));
        hats.add(new ClothingItem("hat3", "hat_3.png", "icon_hat_3.png"));
        hats.add(new ClothingItem("hat4", "helmet_1.png", "icon_helmet_1.png"));
        hats.add(new ClothingItem("hat5", "hat_4.png", "icon_hat_4.png"));
        hats.add(new ClothingItem("hat6", "hat_5.png", "icon_hat_5.png"));
        hats.add(new ClothingItem("hat7", "hat_6.png", "icon_hat_6.png"));
        hats.add(new ClothingItem("hat8", "hat_7.png", "icon_hat_7.png"));
        hats.add(new ClothingItem("hat9", "hat_8.png", "icon_hat_8.png"));
        hats.add(new ClothingItem("hat10", "hat_9.png", "icon_hat_9.png"));
        hats.add(new ClothingItem("hat11", "hat_10.png", "icon_hat_10.png"));
        hats.add(new ClothingItem("hat12", "helmet_2.png", "icon_helmet_2.png"));
        hats.add(new ClothingItem("hat13", "mask_1.png", "icon_mask_1.png"));
        hats.add(new ClothingItem("hat14", "mask_2.png", "icon_mask_2.png"));
        availableItems.put(Category.HATS, hats);

        // -- ACCESSORIES --
        List<ClothingItem> accessories = new ArrayList<>();
        accessories.add(new ClothingItem("accessories1", "chain_1.png", "icon_chain_1.png"));
        accessories.add(new ClothingItem("accessories2", "bracelet_1.png", "icon_bracelet_1.png"));
        accessories.add(new ClothingItem("accessories3", "bag_1.png", "icon_bag_1.png"));
        accessories.add(new ClothingItem("accessories4", "chain_2.png", "icon_chain_2.png"));
        accessories.add(new ClothingItem("accessories5", "watch_1.png", "icon_watch_1.png"));
        availableItems.put(Category.ACCESSORIES, accessories);

        // -- TOPS --
        List<ClothingItem> tops = new ArrayList<>();
        tops.add(new ClothingItem("top1", "top_1.png", "icon_top_1.png"));
        tops.add(new ClothingItem("top2", "top_2.png", "icon_top_2.png"));
        tops.add(new ClothingItem("top3", "top_3.png", "icon_top_3.png"));
        tops.add(new ClothingItem("top4", "top_4.png", "icon_top_4.png"));
        tops.add(new ClothingItem("top5", "top_5.png", "icon_top_5.png"));
        tops.add(new ClothingItem("top6", "top_6.png", "icon_top_6.png"));
        tops.add(new ClothingItem("top7", "top_7.png", "icon_top_7.png"));
        tops.add(new ClothingItem("top8", "top_8.png", "icon_top_8.png"));
        tops.add(new ClothingItem("top9", "top_9.png", "icon_top_9.png"));
        tops.add(new ClothingItem("top10", "top_10.png", "icon_top_10.png"));
        tops.add(new ClothingItem("top11", "top_11.png", "icon_top_11.png"));
        tops.add(new ClothingItem("top12", "top_12.png", "icon_top_12.png"));
        tops.add(new ClothingItem("top13", "top_13.png", "icon_top_13.png"));
        tops.add(new ClothingItem("top14", "top_14.png", "icon_top_14.png"));
        tops.add(new ClothingItem("top15", "top_15.png", "icon_top_15.png"));
        tops.add(new ClothingItem("top16", "top_16.png", "icon_top_16.png"));
        tops.add(new ClothingItem("top17", "top_17.png", "icon_top_17.png"));
        tops.add(new ClothingItem("top18", "top_18.png", "icon_top_18.png"));
        tops.add(new ClothingItem("top19", "top_19.png", "icon_top_19.png"));
        tops.add(new ClothingItem("top20", "top_20.png", "icon_top_20.png"));
        // The tops list fills the OUTERWEAR category.
        availableItems.put(Category.OUTERWEAR, tops);

        List<ClothingItem> shirts = new ArrayList<>();
        shirts.add(new ClothingItem("shirt1", "tshirt_1.png", "icon_tshirt_1.png"));
        shirts.add(new ClothingItem("shirt2", "tshirt_2.png", "icon_tshirt_2.png"));
        shirts.add(new ClothingItem("shirt3", "tshirt_3.png", "icon_tshirt_3.png"));
        shirts.add(new ClothingItem("shirt4", "tshirt_4.png", "icon_tshirt_4.png"));
        availableItems.put(Category.SHIRTS, shirts);

        // -- BOTTOMS --
        List<ClothingItem> pants = new ArrayList<>();
        pants.add(new ClothingItem("pants1", "pants_1.png", "icon_pants_1.png"));
        pants.add(new ClothingItem("pants2", "pants_2.png", "icon_pants_2.png"));
        pants.add(new ClothingItem("pants3", "pants_3.png", "icon_pants_3.png"));
        pants.add(new ClothingItem("pants4", "pants_4.png", "icon_pants_4.png"));
        pants.add(new ClothingItem("pants5", "pants_5.png", "icon_pants_5.png"));
        pants.add(new ClothingItem("pants6", "pants_6.png", "icon_pants_6.png"));
        pants.add(new ClothingItem("pants7", "pants_7.png", "icon_pants_7.png"));
        pants.add(new ClothingItem("pants8", "pants_8.png", "icon_pants_8.png"));
        pants.add(new ClothingItem("pants9", "pants_9.png", "icon_pants_9.png"));
        pants.add(new ClothingItem("pants10", "pants_10.png", "icon_pants_10.png"));
        availableItems.put(Category.PANTS, pants);

        List<ClothingItem> shoes = new ArrayList<>();
        shoes.add(new ClothingItem("shoes1", "shoes_1.png", "icon_shoes_1.png"));
        shoes.add(new ClothingItem("shoes2", "shoes_2.png", "icon_shoes_2.png"));
        shoes.add(new ClothingItem("shoes3", "shoes_3.png", "icon_shoes_3.png"));
        shoes.add(new ClothingItem("shoes4", "shoes_4.png", "icon_shoes_4.png"));
        shoes.add(new ClothingItem("shoes5", "shoes_5.png", "icon_shoes_5.png"));
        shoes.add(new ClothingItem("shoes6", "shoes_6.png", "icon_shoes_6.png"));
        shoes.add(new ClothingItem("shoes7", "shoes_7.png", "icon_shoes_7.png"));
        shoes.add(new ClothingItem("shoes8", "shoes_8.png", "icon_shoes_8.png"));
        shoes.add(new ClothingItem("shoes9", "shoes_9.png", "icon_shoes_9.png"));
        shoes.add(new ClothingItem("shoes10", "shoes_10.png", "icon_shoes_10.png"));
        shoes.add(new ClothingItem("shoes11", "shoes_11.png", "icon_shoes_11.png"));
        shoes.add(new ClothingItem("shoes12", "shoes_12.png", "icon_shoes_12.png"));
        availableItems.put(Category.SHOES, shoes);
    }

    @Override
    public boolean method_25421() {
        return false; 
    }

    /**
     * Lays out the screen from field_22789 and field_22790. For example, a width of 427 gives
     * previewStartX 210, a preview width of 217 and previewCenterX 210 + 108 = 318. The dummy
     * player is built before the buttons, which are anchored relative to 30 pixels above the
     * bottom edge.
     */
    @Override
    protected void method_25426() {
        // Le joueur commence juste après les deux barres (Sidebar + Panel)
        this.previewStartX = SIDEBAR_WIDTH + GRID_PANEL_WIDTH;
        int previewWidth = this.field_22789 - previewStartX;
        this.previewCenterX = previewStartX + (previewWidth / 2);

        this.initDummyPlayer();
        int bottomY = this.field_22790 - 30;
        
        // Layout des boutons
        this.method_37063(class_4185.method_46430(class_2561.method_30163("\u00a7cTake Everything Off"), button -> {
             this.clearAllItems();
        })
        .method_46434(SIDEBAR_WIDTH + 10, bottomY - 50, GRID_PANEL_WIDTH - 20, 20)
        .method_46431());

        // Load Skin sits 25 above bottomY, under the clear button at 50 above. Both span the grid
        // panel with a 10-pixel margin on each side.
        this.method_37063(class_4185.method_46430(class_2561.method_30163("Load Skin"), button -> {
            this.openFileSelector();
        })
        .method_46434(SIDEBAR_WIDTH + 10, bottomY - 25, GRID_PANEL_WIDTH - 20, 20)
        .method_46431());

        // The label is chosen from currentModel when the button is created and replaced on each
        // click. The click flips between the two model values.
        this.method_37063(class_4185.method_46430(class_2561.method_30163(currentModel == class_8685.class_7920.field_41123 ? "Steve" : "Alex"), button -> {
            currentModel = (currentModel == class_8685.class_7920.field_41123) ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123;
            button.method_25355(class_2561.method_30163(currentModel == class_8685.class_7920.field_41123 ? "Wide" : "Slim"));
            // The dummy player's override reads currentModel at draw time, so the new composite
            // and the new model appear together.
            updateCombinedSkin();
        })
        .method_46434(previewCenterX - 40, bottomY - 30, 80, 20)
        .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_30163("Back"), button -> {
            // Frees every layer image before showing the parent screen.
            loadedLayers.values().forEach(class_1011::close);
            class_310.method_1551().method_1507(parent);
        })
        .method_46434(previewStartX + 20, bottomY, 80, 20)
        .method_46431());

        // The label is fixed when the button is created. After that, the handler sets it to
        // Saving... or Error! itself.
        this.method_37063(class_4185.method_46430(isUploading ? class_2561.method_30163("Loading...") : class_2561.method_30163("Apply"), button -> {
            if(isUploading) return;

            Map<String, String> itemsToSave = new HashMap<>();
            // c.name() is the enum constant name, such as "GLASSES", which Category.valueOf turns
            // back into the category on the next load.
            currentItemIds.forEach((c, id) -> itemsToSave.put(c.name(), id));
            // The profile is written before the upload starts, so saved choices are kept even when
            // the upload fails.
            SkinProfileManager.saveProfile(currentModel, itemsToSave);
            if (pendingBaseSkinFile != null) {
                SkinProfileManager.saveBaseSkin(pendingBaseSkinFile);
            }

            // Refreshes the preview, then builds a separate canvas for the uploader. Closing that
            // canvas in the callbacks therefore leaves the preview's image alone.
            this.updateCombinedSkin();
            class_1011 canvas = new class_1011(class_1011.class_1012.field_4997, 64, 64, true);
            for (Category cat : getLayerOrder()) {
                if (loadedLayers.containsKey(cat)) this.applyLayerOnCanvas(canvas, loadedLayers.get(cat));
            }

            // Set only after the profile is saved, and cleared by whichever callback runs.
            isUploading = true;
            button.method_25355(class_2561.method_30163("Saving..."));

            String modelType = (currentModel == class_8685.class_7920.field_41123) ? "classic" : "slim";
            SkinUploader.uploadSkin(canvas, modelType, 
                () -> {
                    // On success, the preview id and model are published to the client statics, a
                    // chat message goes to the player, the screen closes with null, and then the
                    // layers and the upload canvas are freed.
                    this.isUploading = false;
                    CustomizeYourSkinClient.customSkinId = this.uploadedSkinLocation;
                    CustomizeYourSkinClient.customSkinModel = this.currentModel;
                    this.field_22787.field_1724.method_7353(class_2561.method_30163("\u00a7aSkin updated and saved!"), false);
                    this.field_22787.method_1507(null);
                    loadedLayers.values().forEach(class_1011::close);
                    canvas.close();
                }, 
                () -> {
                    // On failure, the layers stay loaded so Apply can be pressed again. Only the
                    // upload canvas is freed.
                    this.isUploading = false;
                    button.method_25355(class_2561.method_30163("Error!"));
                    canvas.close();
                }
            );
        })
        .method_46434(this.field_22789 - 140, bottomY, 120, 20)
        .method_46431());
    }
    
    /**
     * Keys are collected first because removing from the map while iterating its keySet would
     * throw ConcurrentModificationException. BASE is kept, so only clothing is stripped.
     */
    private void clearAllItems() {
        List<Category> keysToRemove = new ArrayList<>();
        for (Category cat : loadedLayers.keySet()) {
            if (cat != Category.BASE) {
                keysToRemove.add(cat);
            }
        }
        for (Category cat : keysToRemove) {
            loadedLayers.get(cat).close();
            loadedLayers.remove(cat);
            currentItemIds.remove(cat);
        }
        updateCombinedSkin();
    }

    /**
     * Runs only when the client and its player exist. Otherwise dummyPlayer stays null and
     * renderPlayerPreview draws nothing. The profile reuses the player's UUID and properties with
     * an empty name.
     */
    private void initDummyPlayer() {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            GameProfile profile = new GameProfile(this.field_22787.field_1724.method_5667(), "");
            profile.getProperties().putAll(this.field_22787.field_1724.method_7334().getProperties());

            this.dummyPlayer = new class_745(this.field_22787.field_1687, profile) {
                public boolean method_5733() { return false; }
                public boolean method_7348(class_1664 modelPart) { return true; }
                // Once a composite exists, returns a skin built from uploadedSkinLocation and
                // currentModel, and otherwise the inherited one. Both fields are read on each
                // call, so later edits show without rebuilding the player.
                @Override public class_8685 method_52814() {
                    if (uploadedSkinLocation != null) {
                        return new class_8685(uploadedSkinLocation, null, null, null, currentModel, true);
                    }
                    return super.method_52814();
                }
            };
            this.dummyPlayer.method_5880(false);
        }
    }

    /**
     * Left empty because method_25394 draws its own full-screen fill.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Pas d'arrière-plan par défaut
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing order: a full-screen fill moved back to z -100, the panels, the category bar,
        // the clipped grid, the scrollbar, the model at z +50 and finally the widgets at z +100,
        // which draw over everything else.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, -100.0f); 
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xEE000000);
        context.method_51448().method_22909();

        this.renderBackgroundPanels(context);
        this.renderCategories(context);
        
        // Le masque de rognage s'arrête juste avant la preview
        int gridStartY = 45;
        int gridEndY = this.field_22790 - 55; 
        // Clips the grid to x 45 to 210 and y 45 to height minus 55, so slots scrolled past either
        // edge are cut.
        context.method_44379(SIDEBAR_WIDTH, gridStartY, previewStartX, gridEndY);
        this.renderGrid(context, mouseX, mouseY);
        context.method_44380();

        this.renderScrollbar(context);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 50f);
        this.renderPlayerPreview(context); 
        context.method_51448().method_22909();

        // Turned off after the model is drawn, so the model's depth values cannot hide the widgets
        // drawn next.
        RenderSystem.disableDepthTest(); 
        
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 100.0f);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22909();
    }

    /**
     * Later fills cover earlier ones. The left column is drawn whole, then the sidebar and the
     * grid panel are painted over it.
     */
    private void renderBackgroundPanels(class_332 context) {
        context.method_25294(previewStartX, 0, this.field_22789, this.field_22790, 0x30000000); 
        context.method_25294(0, 0, previewStartX, this.field_22790, 0xFF101018); 
        context.method_25294(0, 0, SIDEBAR_WIDTH, this.field_22790, 0xFF0A0A10); 
        context.method_25294(SIDEBAR_WIDTH, 0, previewStartX, this.field_22790, 0xFF161621); 
    }

    // Centre la lettre dans la barre fine
    private void renderCategories(class_332 context) {
        // Rows start at y 20 with a 32-pixel step and are 30 pixels tall, the same values
        // method_25402 tests. The eleventh row spans 340 to 370.
        int catY = 20;
        for (Category cat : Category.values()) {
            boolean isSelected = (cat == selectedCategory);
            if (isSelected) {
                context.method_25294(0, catY, SIDEBAR_WIDTH, catY + 30, 0xFF252535); 
                context.method_25294(0, catY, 3, catY + 30, 0xFFFFD700); 
            }
            int color = isSelected ? 0xFFFFD700 : 0xFF777777;
            // Le texte est centré par rapport à la largeur de la barre (SIDEBAR_WIDTH / 2)
            context.method_25300(this.field_22793, cat.name.substring(0, 1), SIDEBAR_WIDTH / 2, catY + 10, color);
            catY += 32;
        }
        context.method_51433(this.field_22793, selectedCategory.name, SIDEBAR_WIDTH + 15, 15, 0xFFFFFFFF, true);
    }

    /**
     * Three columns of 40-pixel slots with 8-pixel gaps. For example, item 4 falls in column 1,
     * row 1, so it is drawn at x 60 + 48 = 108 and y 45 + 48 - scrollOffset.
     */
    private void renderGrid(class_332 context, int mouseX, int mouseY) {
        int gridStartX = SIDEBAR_WIDTH + 15;
        int gridStartY = 45;
        int slotSize = 40;
        int gap = 8;
        // For FAVORITES and BASE the empty default draws no slots.
        List<ClothingItem> items = availableItems.getOrDefault(selectedCategory, new ArrayList<>());

        int startY = (int)(gridStartY - scrollOffset);

        for (int i = 0; i < items.size(); i++) {
            int col = i % 3;
            int row = i / 3;
            int x = gridStartX + (col * (slotSize + gap));
            int y = startY + (row * (slotSize + gap));
            
            // Skips slots that lie wholly outside the screen height. The scissor does the finer
            // cut at the grid edges.
            if (y + slotSize < 0 || y > this.field_22790) continue;

            context.method_25294(x, y, x + slotSize, y + slotSize, COLOR_SLOT_BG);
            
            ClothingItem item = items.get(i);
            // Blending is enabled only around the icon, so its transparent pixels show the slot
            // fill underneath.
            RenderSystem.enableBlend();
            context.method_25290(class_1921::method_62277, item.iconTexture, x + 4, y + 4, 0, 0, 32, 32, 32, 32);
            RenderSystem.disableBlend();
            
            boolean isHovered = mouseX >= x && mouseX <= x + slotSize && mouseY >= y && mouseY <= y + slotSize;
            // Checked before hover, so an equipped slot keeps its own border even under the
            // cursor.
            boolean isEquipped = currentItemIds.containsKey(selectedCategory) && currentItemIds.get(selectedCategory).equals(item.id);

            if (isEquipped) {
                 context.method_49601(x, y, slotSize, slotSize, COLOR_EQUIPPED);
            } else if (isHovered) {
                context.method_49601(x, y, slotSize, slotSize, COLOR_ACCENT);
            } else {
                context.method_49601(x, y, slotSize, slotSize, COLOR_SLOT_BORDER);
            }
        }
    }

    /**
     * The model is drawn at size 90 around height/2 + 70, turned by PI about Z and then by
     * currentRotationY about Y. Three entity values are set to 0 before each draw so they carry
     * nothing over between frames.
     */
    private void renderPlayerPreview(class_332 context) {
        if (this.dummyPlayer != null) {
            int playerY = this.field_22790 / 2 + 70;
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).rotateY(this.currentRotationY);
            this.dummyPlayer.method_36457(0);
            this.dummyPlayer.field_6241 = 0;
            this.dummyPlayer.field_6283 = 0;
            class_490.method_48472(context, this.previewCenterX, playerY, 90, new Vector3f(), rotation, null, this.dummyPlayer);
        }
    }
    
    /**
     * Sidebar rows use the same 20/32/30 numbers as renderCategories. For example, mouseY 90 falls
     * in the third row (84 to 114), which selects BANDANAS and resets the scroll.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // La sidebar fait 45 de large
        if (mouseX <= SIDEBAR_WIDTH) { 
            int catY = 20;
            for (Category cat : Category.values()) {
                if (mouseY >= catY && mouseY <= catY + 30) {
                    selectedCategory = cat;
                    scrollOffset = 0;
                    return true;
                }
                catY += 32;
            }
        }

        // Au-dessus de la grille visible ou sur les boutons du bas
        if (mouseY < 45 || mouseY >= this.field_22790 - 80) return super.method_25402(mouseX, mouseY, button);

        int gridStartX = SIDEBAR_WIDTH + 15;
        int gridStartY = 45;
        int slotSize = 40;
        int gap = 8;
        
        List<ClothingItem> items = availableItems.getOrDefault(selectedCategory, new ArrayList<>());
        // Moves the click into unscrolled grid coordinates instead of shifting each slot, so the
        // slot positions match renderGrid without scrollOffset.
        double scrolledMouseY = mouseY + scrollOffset;

        for (int i = 0; i < items.size(); i++) {
            int col = i % 3;
            int row = i / 3;
            int x = gridStartX + (col * (slotSize + gap));
            int y = gridStartY + (row * (slotSize + gap));
            
            // Edges are inclusive, the same as the hover test in renderGrid.
            if (mouseX >= x && mouseX <= x + slotSize && scrolledMouseY >= y && scrolledMouseY <= y + slotSize) {
                toggleItem(selectedCategory, items.get(i));
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * For example, 27 suits make 9 rows and 432 pixels of content. With a height of 300, the view
     * is 200 and maxScroll is 232. A wheel step of +1 lowers the offset by 20, and the result is
     * clamped to 0 through 232. When the content fits, the event goes to super and the offset does
     * not change.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        List<ClothingItem> items = availableItems.getOrDefault(selectedCategory, new ArrayList<>());
        int rows = (int) Math.ceil(items.size() / 3.0);
        int contentHeight = rows * 48;
        int viewHeight = this.field_22790 - 100;

        if (contentHeight > viewHeight) {
            int maxScroll = contentHeight - viewHeight;
            scrollOffset -= verticalAmount * 20;
            scrollOffset = class_3532.method_15363(scrollOffset, 0.0F, maxScroll);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The track is 4 pixels wide, sits 6 pixels left of previewStartX and is as tall as the view.
     * For 432 content and a 200 view, the thumb is max(20, 92) = 92 high, and at offset 116 its
     * top is 45 + 0.5 * (200 - 92) = 99.
     */
    private void renderScrollbar(class_332 context) {
        List<ClothingItem> items = availableItems.getOrDefault(selectedCategory, new ArrayList<>());
        int rows = (int) Math.ceil(items.size() / 3.0);
        int contentHeight = rows * 48;
        int viewHeight = this.field_22790 - 100;

        if (contentHeight > viewHeight) {
            int scrollbarX = previewStartX - 6;
            int scrollbarY = 45;
            
            context.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + viewHeight, 0xFF202020);

            float ratio = (float) viewHeight / contentHeight;
            int thumbHeight = Math.max(20, (int) (viewHeight * ratio));
            // The division runs only inside the branch where contentHeight is larger than
            // viewHeight, so its divisor is never zero.
            int thumbY = scrollbarY + (int) ((scrollOffset / (contentHeight - viewHeight)) * (viewHeight - thumbHeight));
            
            context.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFF505050);
        }
    }

    /**
     * A left-button drag right of the panels turns the model, with 50 pixels of horizontal drag
     * making one radian.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && mouseX > this.previewStartX) {
            this.currentRotationY += (float)deltaX / 50.0f;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Clicking the equipped item removes it. Any other click decodes the new image before closing
     * the old one, so a failed load leaves the previous layer and id in place.
     */
    private void toggleItem(Category category, ClothingItem item) {
        if (currentItemIds.containsKey(category) && currentItemIds.get(category).equals(item.id)) {
            if (loadedLayers.containsKey(category)) loadedLayers.get(category).close();
            loadedLayers.remove(category);
            currentItemIds.remove(category);
        } else {
            try {
                var resource = class_310.method_1551().method_1478().method_14486(item.skinTexture);
                if (resource.isPresent()) {
                    InputStream stream = resource.get().method_14482();
                    class_1011 image = class_1011.method_4309(stream);
                    if (loadedLayers.containsKey(category)) loadedLayers.get(category).close();
                    loadedLayers.put(category, image);
                    currentItemIds.put(category, item.id);
                    stream.close();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        updateCombinedSkin();
    }

    /**
     * A cancelled dialog returns null and changes nothing. The chosen file replaces the preview
     * base only after it decodes to at least 64 by 64, and it is copied into the profile only when
     * Apply is pressed.
     */
    private void openFileSelector() {
        // Returns null when the dialog is cancelled, which skips everything below.
        String path = TinyFileDialogs.tinyfd_openFileDialog("Choose Skin", null, null, "Files PNG (*.png)", false);
        if (path != null) {
            File file = new File(path);
            try (InputStream is = new FileInputStream(file)) {
                class_1011 img = class_1011.method_4309(is);
                // The size check happens before the old base is closed, so a rejected file keeps
                // the current base.
                if (img.method_4307() < 64 || img.method_4323() < 64) { img.close(); throw new IllegalArgumentException("Skin smaller than 64x64: " + path); }
                if(loadedLayers.containsKey(Category.BASE)) loadedLayers.get(Category.BASE).close();
                loadedLayers.put(Category.BASE, img);
                pendingBaseSkinFile = file;
                updateCombinedSkin();
            } catch(Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Rebuilds the preview from scratch on every change and registers it under a fresh id stamped
     * with the current milliseconds, releasing the previous one. The dummy player reads
     * uploadedSkinLocation, so the preview switches only once the new id is stored.
     */
    private void updateCombinedSkin() {
        // Starts from a fresh 64 by 64 canvas, so removed layers leave no trace in the result.
        class_1011 canvas = new class_1011(class_1011.class_1012.field_4997, 64, 64, true);
        for (Category cat : getLayerOrder()) {
            if (loadedLayers.containsKey(cat)) this.applyLayerOnCanvas(canvas, loadedLayers.get(cat));
        }
        class_1043 texture = new class_1043(canvas);
        class_2960 id = class_2960.method_60655("customizeyourskin", "combined_" + System.currentTimeMillis());
        texture.method_4527(false, false);
        if (this.uploadedSkinLocation != null) class_310.method_1551().method_1531().method_4619(this.uploadedSkinLocation).close();
        class_310.method_1551().method_1531().method_4616(id, texture);
        this.uploadedSkinLocation = id;
    }

    // Ordre de superposition des calques, du dessous vers le dessus
    private Category[] getLayerOrder() {
        // Only categories listed here are ever composited, and FAVORITES is not one of them. SUITS
        // comes last, so it draws over every other layer.
        return new Category[]{ 
            Category.BASE,
            Category.PANTS, Category.SHOES,
            Category.SHIRTS, Category.OUTERWEAR, 
            Category.ACCESSORIES,
            Category.GLASSES, Category.BANDANAS, Category.HATS, 
            Category.SUITS
        };
    }

    /**
     * Walks only the top-left 64 by 64 pixels of the layer. Fully transparent pixels are skipped,
     * fully opaque ones overwrite the canvas, and anything in between is blended.
     */
    private void applyLayerOnCanvas(class_1011 canvas, class_1011 layer) {
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int fg = layer.method_61940(x, y);
                // Alpha is taken from the top byte of the packed pixel.
                int alpha = (fg >> 24) & 0xFF;
                if (alpha == 0) continue;
                if (alpha == 255) {
                    canvas.method_61941(x, y, fg);
                } else {
                    int bg = canvas.method_61940(x, y);
                    // The low byte is treated as red and bits 16 to 23 as blue. For example, red
                    // 200 at alpha 128 over red 100 gives (200*128 + 100*127) / 255 = 150.
                    int r = (((fg) & 0xFF) * alpha + ((bg) & 0xFF) * (255 - alpha)) / 255;
                    int g = (((fg >> 8) & 0xFF) * alpha + ((bg >> 8) & 0xFF) * (255 - alpha)) / 255;
                    int b = (((fg >> 16) & 0xFF) * alpha + ((bg >> 16) & 0xFF) * (255 - alpha)) / 255;
                    // Keeps the more opaque of the two alphas, so a translucent layer never makes
                    // an opaque base pixel see-through.
                    int a = Math.max((bg >> 24) & 0xFF, alpha);
                    canvas.method_61941(x, y, (a << 24) | (b << 16) | (g << 8) | r);
                }
            }
        }
    }
}
