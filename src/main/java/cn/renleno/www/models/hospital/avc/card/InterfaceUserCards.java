/*
 * Read-only wrapper around a list of UserCard entries.
 */
package cn.renleno.www.models.hospital.avc.card;

import java.util.List;

public class InterfaceUserCards {
    private List<UserCard> userCards;

    public List<UserCard> getUserCards() {
        return userCards;
    }
}
