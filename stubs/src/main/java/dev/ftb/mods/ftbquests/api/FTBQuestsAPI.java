// Stand-in for FTB Quests' FTBQuestsAPI: the entry point to the quest file.
package dev.ftb.mods.ftbquests.api;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;

public final class FTBQuestsAPI {
    private static final API INSTANCE = new API();

    private FTBQuestsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final BaseQuestFile serverFile = new BaseQuestFile();

        /**
         * isClient is ignored and one file is always returned, unlike FTB Quests, which gives the
         * client or the server quest file.
         */
        public BaseQuestFile getQuestFile(boolean isClient) {
            return serverFile;
        }
    }
}
