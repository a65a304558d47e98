/*
 * Holds the fixed values the quest screens share: the number of quests and the string-array
 * resource for each, the engine's time limits in milliseconds, the tile sizes, the item positions
 * inside each quest array, and the quest states. DEBUG shrinks every delay and limit so a quest
 * can be run through quickly.
 */
package co.zenvilor.zenvilor;

public class QuestConstants {
//=========================DEBUG=================================

    public static final Boolean DEBUG = false;

//=============================QUEST_TEXTS & ID'S====================================

    public static final Integer QUEST_COUNT = 4;
    /**
     * Indexed by pager position 0 to QUEST_COUNT - 1, so it needs QUEST_COUNT entries.
     * QuestFragment reads the quest number from inside the array, not from this position.
     */
    public static final Integer[] QUEST_ARRAY_RES =
            {R.array.quest_01, R.array.quest_02, R.array.quest_03, R.array.quest_04};
    public static final Integer[] QUEST_IDS = {1, 2, 3, 4};
    public static final String[] QUEST_FILE_NAMES = {"quest.02_mind", "quest.03_work", "quest.04_love"};

//=============================QUEST_ENGINE====================================

    public static final Integer RESET_INTERVAL = DEBUG ? 10000 : 24 * 60 * 60 * 1000;
    /**
     * Outside DEBUG, RESET_INTERVAL above is 24 * 60 * 60 * 1000 = 86400000 ms, one day, and these
     * two delays are 300000 ms, five minutes.
     */
    public static final Integer PAUSE_DELAY = DEBUG ? 5 * 1000 : 5 * 60 * 1000;
    public static final Integer RETRY_DELAY = DEBUG ? 5 * 1000 : 5 * 60 * 1000;
    public static final Integer MAX_DAYS = DEBUG ? 1 : 5;
    public static final Integer MAX_ATTEMPTS = DEBUG ? 1 : 10;
    /**
     * Outside DEBUG this is 3600000 ms, one hour. QuestManager sets its timer to now plus this
     * value when an interstitial closes.
     */
    public static final Integer ACTIVATE_DELAY = DEBUG ? 10 * 1000 : 60 * 60 * 1000;
    /**
     * Outside DEBUG this is 7200000 ms, two hours. QuestManager uses it for the first timer, set
     * when no premium flag has been saved yet.
     */
    public static final Integer REDO_DELAY = DEBUG ? 10 * 1000 : 2 * 60 * 60 * 1000;

//=============================TILES====================================

    public static final Integer IMAGE_WIDTH = 12 * 27;
    public static final Integer IMAGE_HEIGHT = 20 * 21;
    public static final Integer WIDTH_DIVISOR = 4;
    public static final Integer HEIGHT_DIVISOR = 4;
    /**
     * IMAGE_WIDTH is 324 and IMAGE_HEIGHT is 420, so the tiles are 81 by 105.
     */
    public static final Integer TILE_WIDTH = IMAGE_WIDTH / WIDTH_DIVISOR;
    public static final Integer TILE_HEIGHT = IMAGE_HEIGHT / HEIGHT_DIVISOR;

//=============================STRINGARRAY_KEYS====================================

    public static final Integer KEY_QUEST_NUMBER = 0;
    /**
     * These are positions inside each quest's typed array, counted from 0: quest number 0, level
     * 1, total days 2, description 3, title 7, info text 8, finished text 10. Each key is the
     * previous one plus one, so inserting a key shifts every later position, and the resource
     * arrays must change with it.
     */
    public static final Integer KEY_QUEST_LEVEL = KEY_QUEST_NUMBER + 1;
    public static final Integer KEY_TOTAL_DAYS = KEY_QUEST_LEVEL + 1;
    public static final Integer KEY_DESCRIPTION = KEY_TOTAL_DAYS + 1;
    private static final Integer KEY_SLOT_4 = KEY_DESCRIPTION + 1;
    private static final Integer KEY_SLOT_5 = KEY_SLOT_4 + 1;
    private static final Integer KEY_SLOT_6 = KEY_SLOT_5 + 1;
    public static final Integer KEY_TITLE = KEY_SLOT_6 + 1;
    public static final Integer KEY_INFO_TEXT = KEY_TITLE + 1;
    public static final Integer KEY_SLOT_9 = KEY_INFO_TEXT + 1;
    public static final Integer KEY_FINISHED_TEXT = KEY_SLOT_9 + 1;
    private static final Integer KEY_SLOT_11 = KEY_FINISHED_TEXT + 1;
    private static final Integer KEY_SLOT_12 = KEY_SLOT_11 + 1;
    private static final Integer KEY_SLOT_13 = KEY_SLOT_12 + 1;
    /**
     * The affirmations are items 14 to 16, the badges items 19 and 20, and the tile image item 21.
     */
    public static final Integer KEY_AFFIRMATION_0 = KEY_SLOT_13 + 1;
    public static final Integer KEY_AFFIRMATION_1 = KEY_AFFIRMATION_0 + 1;
    public static final Integer KEY_AFFIRMATION_2 = KEY_AFFIRMATION_1 + 1;
    private static final Integer KEY_SLOT_17 = KEY_AFFIRMATION_2 + 1;
    private static final Integer KEY_SLOT_18 = KEY_SLOT_17 + 1;
    public static final Integer KEY_ACTIVE_BADGE = KEY_SLOT_18 + 1;
    public static final Integer KEY_FINISHED_BADGE = KEY_ACTIVE_BADGE + 1;
    public static final Integer KEY_TILE_IMAGE = KEY_FINISHED_BADGE + 1;
    private static final Integer KEY_SLOT_22 = KEY_TILE_IMAGE + 1;
    private static final Integer KEY_SLOT_23 = KEY_SLOT_22 + 1;
    public static final Integer KEY_FIRST_TILE_DAY = KEY_SLOT_23 + 1;
    /**
     * KEY_FIRST_TILE_DAY is 24, so challenge texts start at item 40. A day's challenge is item 40 plus
     * questDay.
     */
    public static final Integer KEY_CHALLENGE_OFFSET = KEY_FIRST_TILE_DAY + 16;

//=============================MISC_FLAGS====================================

    public static final Integer NOTIFICATION_ID = 1;
    public static final Integer FLAG_TWO = 2;

//=============================QUEST_STATES====================================

    public enum QuestState {
        /**
         * States are saved to preferences by ordinal, so adding or reordering states changes what
         * stored numbers mean. QUEST_STATE_NEW (0) is the default when nothing is saved.
         */
        QUEST_STATE_NEW,
        QUEST_STATE_PURCHASED,
        QUEST_STATE_ACTIVE,
        QUEST_STATE_PAUSED,
        QUEST_STATE_FINISHED
    }

}
