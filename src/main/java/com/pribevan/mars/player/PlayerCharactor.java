package com.pribevan.mars.player;

/**
 * The game character the player is using: server id, character id and character name, as the
 * game hands them to billing. The web service pages are opened for this character.
 */
public class PlayerCharactor {
    private static PlayerCharactor instance = null;

    private String serverId = "";
    private String characterId = "";
    private String characterName = "";
    private boolean set = false;

    public static PlayerCharactor getInstance() {
        if (instance == null) {
            instance = new PlayerCharactor();
        }
        return instance;
    }

    /**
     * A character needs its server id and character id; the name may be empty.
     */
    public boolean checkCharacterData(String serverId, String characterId, String characterName) {
        return serverId != null && !serverId.equals("")
                && characterId != null && !characterId.equals("")
                && characterName != null;
    }

    public void initCharacterData(String serverId, String characterId, String characterName) {
        this.serverId = serverId;
        this.characterId = characterId;
        this.characterName = characterName;
        this.set = true;
    }

    public boolean isSet() {
        return set;
    }

    public String get_serverId() {
        return serverId;
    }

    public String get_characterId() {
        return characterId;
    }

    public String get_characterName() {
        return characterName;
    }
}
