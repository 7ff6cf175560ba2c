/*
 * Lists the raw resource names of every sticker, grouped into image sets and GIF sets.
 * StickerGridAdapter.loadStickers picks one array by type and page, then resolves each entry to a
 * raw resource id by name, so every entry must match a raw resource name exactly. The order of the
 * fields here does not set the page order; loadStickers does. Image names are numbered from 1 and
 * GIF names from 0. So an image array's index is one less than the name's suffix, while a GIF
 * array's index equals it.
 */
package com.pelratra.studio.videotogif.view.sticker;

public class StickerSets {
    /**
     * Public, static and not final, so any code can change it at run time.
     */
    public static int sectionCount = 6;

    /**
     * Sets shown when the sticker type is 1; names start at 1, so index i holds suffix i + 1, for
     * example index 0 holds "wow_1".
     */
    public static class ImageStickerSets {
        /**
         * Image page 1: 32 entries, wow_1 to wow_32, which fill 6 rows in a six-column grid (5
         * full rows and 2 cells). As page 1, it is the only image set that stickerLockedIds can
         * lock.
         */
        public static final String[] wowStickers = {"wow_1", "wow_2", "wow_3", "wow_4", "wow_5", "wow_6",
                "wow_7", "wow_8", "wow_9", "wow_10", "wow_11", "wow_12",
                "wow_13", "wow_14", "wow_15", "wow_16", "wow_17", "wow_18",
                "wow_19", "wow_20", "wow_21", "wow_22", "wow_23", "wow_24",
                "wow_25", "wow_26", "wow_27", "wow_28", "wow_29", "wow_30",
                "wow_31", "wow_32"};

        /**
         * Image page 2: 20 entries numbered 1 to 20, which fill 3 full rows and 2 cells of a
         * fourth with six columns.
         */
        public static final String[] emoji201402Stickers = {"emoji201402_1", "emoji201402_2", "emoji201402_3", "emoji201402_4", "emoji201402_5", "emoji201402_6",
                "emoji201402_7", "emoji201402_8", "emoji201402_9", "emoji201402_10", "emoji201402_11", "emoji201402_12",
                "emoji201402_13", "emoji201402_14", "emoji201402_15", "emoji201402_16", "emoji201402_17", "emoji201402_18",
                "emoji201402_19", "emoji201402_20"};

        /**
         * Image page 3: 33 entries numbered 1 to 33; index 32 holds emoji201405_33, and with six
         * columns they take 6 rows.
         */
        public static final String[] emoji201405Stickers = {"emoji201405_1", "emoji201405_2", "emoji201405_3", "emoji201405_4", "emoji201405_5", "emoji201405_6",
                "emoji201405_7", "emoji201405_8", "emoji201405_9", "emoji201405_10", "emoji201405_11", "emoji201405_12",
                "emoji201405_13", "emoji201405_14", "emoji201405_15", "emoji201405_16", "emoji201405_17", "emoji201405_18",
                "emoji201405_19", "emoji201405_20", "emoji201405_21", "emoji201405_22", "emoji201405_23", "emoji201405_24",
                "emoji201405_25", "emoji201405_26", "emoji201405_27", "emoji201405_28", "emoji201405_29", "emoji201405_30",
                "emoji201405_31", "emoji201405_32", "emoji201405_33"};

        /**
         * Image page 4: 49 entries, face_1 to face_49, which make 8 full rows of six plus one
         * cell.
         */
        public static final String[] faceStickers = {"face_1", "face_2", "face_3", "face_4", "face_5", "face_6",
                "face_7", "face_8", "face_9", "face_10", "face_11", "face_12",
                "face_13", "face_14", "face_15", "face_16", "face_17", "face_18",
                "face_19", "face_20", "face_21", "face_22", "face_23", "face_24",
                "face_25", "face_26", "face_27", "face_28", "face_29", "face_30",
                "face_31", "face_32", "face_33", "face_34", "face_35", "face_36",
                "face_37", "face_38", "face_39", "face_40", "face_41", "face_42",
                "face_43", "face_44", "face_45", "face_46", "face_47", "face_48", "face_49"};

        /**
         * Image page 5: 25 entries, face_black_1 to face_black_25, which make 4 full rows of six
         * and one cell; these names share the face_ prefix with faceStickers and differ from them
         * only by the black_ part.
         */
        public static final String[] faceBlackStickers = {"face_black_1", "face_black_2", "face_black_3", "face_black_4", "face_black_5", "face_black_6",
                "face_black_7", "face_black_8", "face_black_9", "face_black_10", "face_black_11", "face_black_12",
                "face_black_13", "face_black_14", "face_black_15", "face_black_16", "face_black_17", "face_black_18",
                "face_black_19", "face_black_20", "face_black_21", "face_black_22", "face_black_23", "face_black_24",
                "face_black_25"};

        /**
         * Image page 6: 54 entries, monkey_key_1 to monkey_key_54, exactly 9 rows of six.
         */
        public static final String[] monkeyKeyStickers = {"monkey_key_1", "monkey_key_2", "monkey_key_3", "monkey_key_4", "monkey_key_5", "monkey_key_6",
                "monkey_key_7", "monkey_key_8", "monkey_key_9", "monkey_key_10", "monkey_key_11", "monkey_key_12",
                "monkey_key_13", "monkey_key_14", "monkey_key_15", "monkey_key_16", "monkey_key_17", "monkey_key_18",
                "monkey_key_19", "monkey_key_20", "monkey_key_21", "monkey_key_22", "monkey_key_23", "monkey_key_24",
                "monkey_key_25", "monkey_key_26", "monkey_key_27", "monkey_key_28", "monkey_key_29", "monkey_key_30",
                "monkey_key_31", "monkey_key_32", "monkey_key_33", "monkey_key_34", "monkey_key_35", "monkey_key_36",
                "monkey_key_37", "monkey_key_38", "monkey_key_39", "monkey_key_40", "monkey_key_41", "monkey_key_42",
                "monkey_key_43", "monkey_key_44", "monkey_key_45", "monkey_key_46", "monkey_key_47", "monkey_key_48",
                "monkey_key_49", "monkey_key_50", "monkey_key_51", "monkey_key_52", "monkey_key_53", "monkey_key_54"};

        /**
         * Image page 7, the highest page that loadStickers handles for type 1: 34 entries numbered
         * 1 to 34, which take 6 rows with six columns.
         */
        public static final String[] tuzkiAvatarStickers = {"tuzki_2013_avatar_1", "tuzki_2013_avatar_2", "tuzki_2013_avatar_3", "tuzki_2013_avatar_4", "tuzki_2013_avatar_5", "tuzki_2013_avatar_6",
                "tuzki_2013_avatar_7", "tuzki_2013_avatar_8", "tuzki_2013_avatar_9", "tuzki_2013_avatar_10", "tuzki_2013_avatar_11", "tuzki_2013_avatar_12",
                "tuzki_2013_avatar_13", "tuzki_2013_avatar_14", "tuzki_2013_avatar_15", "tuzki_2013_avatar_16", "tuzki_2013_avatar_17", "tuzki_2013_avatar_18",
                "tuzki_2013_avatar_19", "tuzki_2013_avatar_20", "tuzki_2013_avatar_21", "tuzki_2013_avatar_22", "tuzki_2013_avatar_23", "tuzki_2013_avatar_24",
                "tuzki_2013_avatar_25", "tuzki_2013_avatar_26", "tuzki_2013_avatar_27", "tuzki_2013_avatar_28", "tuzki_2013_avatar_29", "tuzki_2013_avatar_30",
                "tuzki_2013_avatar_31", "tuzki_2013_avatar_32", "tuzki_2013_avatar_33", "tuzki_2013_avatar_34"};
    }

    /**
     * Sets shown when the sticker type is 2; names start at 0, so index i holds suffix i. The
     * field order here differs from the page order in loadStickers.
     */
    public static class GifStickerSets {
        /**
         * GIF page 5: 63 entries, gif_fat_chicken_0 to gif_fat_chicken_62, which make 10 full rows
         * and 3 cells with six columns.
         */
        public static final String[] chickenStickers = {"gif_fat_chicken_0", "gif_fat_chicken_1", "gif_fat_chicken_2", "gif_fat_chicken_3", "gif_fat_chicken_4", "gif_fat_chicken_5",
                "gif_fat_chicken_6", "gif_fat_chicken_7", "gif_fat_chicken_8", "gif_fat_chicken_9", "gif_fat_chicken_10", "gif_fat_chicken_11",
                "gif_fat_chicken_12", "gif_fat_chicken_13", "gif_fat_chicken_14", "gif_fat_chicken_15", "gif_fat_chicken_16", "gif_fat_chicken_17",
                "gif_fat_chicken_18", "gif_fat_chicken_19", "gif_fat_chicken_20", "gif_fat_chicken_21", "gif_fat_chicken_22", "gif_fat_chicken_23",
                "gif_fat_chicken_24", "gif_fat_chicken_25", "gif_fat_chicken_26", "gif_fat_chicken_27", "gif_fat_chicken_28", "gif_fat_chicken_29",
                "gif_fat_chicken_30", "gif_fat_chicken_31", "gif_fat_chicken_32", "gif_fat_chicken_33", "gif_fat_chicken_34", "gif_fat_chicken_35",
                "gif_fat_chicken_36", "gif_fat_chicken_37", "gif_fat_chicken_38", "gif_fat_chicken_39", "gif_fat_chicken_40", "gif_fat_chicken_41",
                "gif_fat_chicken_42", "gif_fat_chicken_43", "gif_fat_chicken_44", "gif_fat_chicken_45", "gif_fat_chicken_46", "gif_fat_chicken_47",
                "gif_fat_chicken_48", "gif_fat_chicken_49", "gif_fat_chicken_50", "gif_fat_chicken_51", "gif_fat_chicken_52", "gif_fat_chicken_53",
                "gif_fat_chicken_54", "gif_fat_chicken_55", "gif_fat_chicken_56", "gif_fat_chicken_57", "gif_fat_chicken_58", "gif_fat_chicken_59",
                "gif_fat_chicken_60", "gif_fat_chicken_61", "gif_fat_chicken_62"};

        /**
         * GIF page 7: 27 entries numbered 0 to 26, which make 4 full rows and 3 cells with six
         * columns.
         */
        public static final String[] catStickers = {"gif_funny_cat_0", "gif_funny_cat_1", "gif_funny_cat_2", "gif_funny_cat_3", "gif_funny_cat_4", "gif_funny_cat_5",
                "gif_funny_cat_6", "gif_funny_cat_7", "gif_funny_cat_8", "gif_funny_cat_9", "gif_funny_cat_10", "gif_funny_cat_11",
                "gif_funny_cat_12", "gif_funny_cat_13", "gif_funny_cat_14", "gif_funny_cat_15", "gif_funny_cat_16", "gif_funny_cat_17",
                "gif_funny_cat_18", "gif_funny_cat_19", "gif_funny_cat_20", "gif_funny_cat_21", "gif_funny_cat_22", "gif_funny_cat_23",
                "gif_funny_cat_24", "gif_funny_cat_25", "gif_funny_cat_26"};

        /**
         * GIF page 3: 16 entries numbered 0 to 15, which take 3 rows with six columns.
         */
        public static final String[] girlStickers = {"gif_cute_girl_0", "gif_cute_girl_1", "gif_cute_girl_2", "gif_cute_girl_3", "gif_cute_girl_4", "gif_cute_girl_5",
                "gif_cute_girl_6", "gif_cute_girl_7", "gif_cute_girl_8", "gif_cute_girl_9", "gif_cute_girl_10", "gif_cute_girl_11",
                "gif_cute_girl_12", "gif_cute_girl_13", "gif_cute_girl_14", "gif_cute_girl_15"};

        /**
         * GIF page 6: 23 entries numbered 0 to 22, which make 3 full rows and 5 cells with six
         * columns.
         */
        public static final String[] babyStickers = {"gif_funny_baby_0", "gif_funny_baby_1", "gif_funny_baby_2", "gif_funny_baby_3", "gif_funny_baby_4", "gif_funny_baby_5",
                "gif_funny_baby_6", "gif_funny_baby_7", "gif_funny_baby_8", "gif_funny_baby_9", "gif_funny_baby_10", "gif_funny_baby_11",
                "gif_funny_baby_12", "gif_funny_baby_13", "gif_funny_baby_14", "gif_funny_baby_15", "gif_funny_baby_16", "gif_funny_baby_17",
                "gif_funny_baby_18", "gif_funny_baby_19", "gif_funny_baby_20", "gif_funny_baby_21", "gif_funny_baby_22"};

        /**
         * GIF page 2: 33 entries numbered 0 to 32, so the last index, 32, holds
         * gif_cute_cat_girl_32.
         */
        public static final String[] catGirlStickers = {"gif_cute_cat_girl_0", "gif_cute_cat_girl_1", "gif_cute_cat_girl_2", "gif_cute_cat_girl_3", "gif_cute_cat_girl_4", "gif_cute_cat_girl_5",
                "gif_cute_cat_girl_6", "gif_cute_cat_girl_7", "gif_cute_cat_girl_8", "gif_cute_cat_girl_9", "gif_cute_cat_girl_10", "gif_cute_cat_girl_11",
                "gif_cute_cat_girl_12", "gif_cute_cat_girl_13", "gif_cute_cat_girl_14", "gif_cute_cat_girl_15", "gif_cute_cat_girl_16", "gif_cute_cat_girl_17",
                "gif_cute_cat_girl_18", "gif_cute_cat_girl_19", "gif_cute_cat_girl_20", "gif_cute_cat_girl_21", "gif_cute_cat_girl_22", "gif_cute_cat_girl_23",
                "gif_cute_cat_girl_24", "gif_cute_cat_girl_25", "gif_cute_cat_girl_26", "gif_cute_cat_girl_27", "gif_cute_cat_girl_28", "gif_cute_cat_girl_29",
                "gif_cute_cat_girl_30", "gif_cute_cat_girl_31", "gif_cute_cat_girl_32"};

        /**
         * GIF page 1: 51 entries numbered 0 to 50. As page 1, it is the only GIF set that
         * gifLockedIds can lock.
         */
        public static final String[] pigStickers = {"gif_funny_pig_0", "gif_funny_pig_1", "gif_funny_pig_2", "gif_funny_pig_3", "gif_funny_pig_4", "gif_funny_pig_5",
                "gif_funny_pig_6", "gif_funny_pig_7", "gif_funny_pig_8", "gif_funny_pig_9", "gif_funny_pig_10", "gif_funny_pig_11",
                "gif_funny_pig_12", "gif_funny_pig_13", "gif_funny_pig_14", "gif_funny_pig_15", "gif_funny_pig_16", "gif_funny_pig_17",
                "gif_funny_pig_18", "gif_funny_pig_19", "gif_funny_pig_20", "gif_funny_pig_21", "gif_funny_pig_22", "gif_funny_pig_23",
                "gif_funny_pig_24", "gif_funny_pig_25", "gif_funny_pig_26", "gif_funny_pig_27", "gif_funny_pig_28", "gif_funny_pig_29",
                "gif_funny_pig_30", "gif_funny_pig_31", "gif_funny_pig_32", "gif_funny_pig_33", "gif_funny_pig_34", "gif_funny_pig_35",
                "gif_funny_pig_36", "gif_funny_pig_37", "gif_funny_pig_38", "gif_funny_pig_39", "gif_funny_pig_40", "gif_funny_pig_41",
                "gif_funny_pig_42", "gif_funny_pig_43", "gif_funny_pig_44", "gif_funny_pig_45", "gif_funny_pig_46", "gif_funny_pig_47",
                "gif_funny_pig_48", "gif_funny_pig_49", "gif_funny_pig_50"};

        /**
         * GIF page 9: 64 entries numbered 0 to 63, the largest set in either group, which take 11
         * rows with six columns.
         */
        public static final String[] radishStickers = {"gif_radish_0", "gif_radish_1", "gif_radish_2", "gif_radish_3", "gif_radish_4", "gif_radish_5",
                "gif_radish_6", "gif_radish_7", "gif_radish_8", "gif_radish_9", "gif_radish_10", "gif_radish_11",
                "gif_radish_12", "gif_radish_13", "gif_radish_14", "gif_radish_15", "gif_radish_16", "gif_radish_17",
                "gif_radish_18", "gif_radish_19", "gif_radish_20", "gif_radish_21", "gif_radish_22", "gif_radish_23",
                "gif_radish_24", "gif_radish_25", "gif_radish_26", "gif_radish_27", "gif_radish_28", "gif_radish_29",
                "gif_radish_30", "gif_radish_31", "gif_radish_32", "gif_radish_33", "gif_radish_34", "gif_radish_35",
                "gif_radish_36", "gif_radish_37", "gif_radish_38", "gif_radish_39", "gif_radish_40", "gif_radish_41",
                "gif_radish_42", "gif_radish_43", "gif_radish_44", "gif_radish_45", "gif_radish_46", "gif_radish_47",
                "gif_radish_48", "gif_radish_49", "gif_radish_50", "gif_radish_51", "gif_radish_52", "gif_radish_53",
                "gif_radish_54", "gif_radish_55", "gif_radish_56", "gif_radish_57", "gif_radish_58", "gif_radish_59",
                "gif_radish_60", "gif_radish_61", "gif_radish_62", "gif_radish_63"};

        /**
         * GIF page 4: 16 entries numbered 0 to 15, the same count as girlStickers and
         * tuzkiStickers.
         */
        public static final String[] dollStickers = {"gif_cute_little_girl_doll_0", "gif_cute_little_girl_doll_1", "gif_cute_little_girl_doll_2", "gif_cute_little_girl_doll_3",
                "gif_cute_little_girl_doll_4", "gif_cute_little_girl_doll_5", "gif_cute_little_girl_doll_6", "gif_cute_little_girl_doll_7",
                "gif_cute_little_girl_doll_8", "gif_cute_little_girl_doll_9", "gif_cute_little_girl_doll_10", "gif_cute_little_girl_doll_11",
                "gif_cute_little_girl_doll_12", "gif_cute_little_girl_doll_13", "gif_cute_little_girl_doll_14", "gif_cute_little_girl_doll_15"};

        /**
         * GIF page 8: 23 entries numbered 0 to 22, which take 4 rows with six columns.
         */
        public static final String[] martinsMorningStickers = {"gif_martins_morning_0", "gif_martins_morning_1", "gif_martins_morning_2", "gif_martins_morning_3", "gif_martins_morning_4", "gif_martins_morning_5",
                "gif_martins_morning_6", "gif_martins_morning_7", "gif_martins_morning_8", "gif_martins_morning_9", "gif_martins_morning_10", "gif_martins_morning_11",
                "gif_martins_morning_12", "gif_martins_morning_13", "gif_martins_morning_14", "gif_martins_morning_15", "gif_martins_morning_16", "gif_martins_morning_17",
                "gif_martins_morning_18", "gif_martins_morning_19", "gif_martins_morning_20", "gif_martins_morning_21", "gif_martins_morning_22"};

        /**
         * GIF page 10, the highest page that loadStickers handles for type 2: 16 entries numbered
         * 0 to 15.
         */
        public static final String[] tuzkiStickers = {"gif_tuzki_0", "gif_tuzki_1", "gif_tuzki_2", "gif_tuzki_3", "gif_tuzki_4", "gif_tuzki_5",
                "gif_tuzki_6", "gif_tuzki_7", "gif_tuzki_8", "gif_tuzki_9", "gif_tuzki_10", "gif_tuzki_11",
                "gif_tuzki_12", "gif_tuzki_13", "gif_tuzki_14", "gif_tuzki_15"};
    }
}
