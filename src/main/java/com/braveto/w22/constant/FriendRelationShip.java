/*
 * Pairs two string ids, whoWantMeId and RelationId, with getters and setters; setRelationId
 * assigns the field without this because its parameter differs only in case.
 */
package com.braveto.w22.constant;

public class FriendRelationShip {
    public String whoWantMeId;
    public String RelationId;

    public String getWhoWantMeId() {
        return whoWantMeId;
    }

    public void setWhoWantMeId(String whoWantMeId) {
        this.whoWantMeId = whoWantMeId;
    }

    public String getRelationId() {
        return RelationId;
    }

    public void setRelationId(String relationId) {
        RelationId = relationId;
    }
}
