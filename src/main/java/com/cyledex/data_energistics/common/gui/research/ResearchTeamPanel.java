/*
 * Builds the team tab of the research station screen: a team-name field with a create button above
 * two scrolling lists, one for membership and external sources, the other for invitations and
 * invitable online players. The constructor styles and attaches the children once, resize
 * positions them inside the given bounds, and refresh discards and rebuilds every list entry from
 * a CompoundTag snapshot, so it has to run again whenever that data changes. Every button goes
 * through request, which prefixes the operation with team_ and passes it with one string argument
 * to the menu.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/// Custom-team settings, membership and invitation lists.
final class ResearchTeamPanel extends UIElement {
    /**
     * Supplies the viewing player's UUID for the owner and self checks, and carries every team
     * request.
     */
    private final ResearchStationMenu menu;
    private final TextField teamName = new TextField();
    /**
     * Created at a 1x1 size; resize gives both lists their real bounds.
     */
    private final ScrollerView membership = ResearchUiParts.scroll(0, 0, 1, 1);
    private final ScrollerView invitations = ResearchUiParts.scroll(0, 0, 1, 1);
    /**
     * Assigned in the constructor because its click action reads the field's current text at click
     * time, not at construction.
     */
    private final Button create;

    ResearchTeamPanel(ResearchStationMenu menu) {
        this.menu = menu;
        // Same fill and border colours as the shared PANEL texture but with rounded corners;
        // reused for both scroll viewports so the panel and its lists match.
        var panelTexture = ResearchUiParts.roundedFrame(
                0xffeff1f8,
                0xff53617d
        );
        style(s -> s.backgroundTexture(panelTexture)
                .overflowVisible(false)
                .overflowClip(ResearchUiParts.rounded(-1)));
        roundScroll(membership, panelTexture);
        roundScroll(invitations, panelTexture);
        teamName.setAnyString();
        // input applies the shared square look; the style calls after it replace the background
        // and focus overlay with rounded versions, so they must stay after this call.
        ResearchUiParts.input(teamName);
        teamName.style(s -> s.backgroundTexture(ResearchUiParts.roundedFrame(
                0xfff7f9ff,
                0xff4b5979
        )));
        teamName.textFieldStyle(s -> s.placeholder(
                        ResearchUiParts.text("team_name"))
                .focusOverlay(ResearchUiParts.roundedFrame(
                        0,
                        ResearchUiParts.NODE_COMPLETED
                )));
        create = ResearchUiParts.button(
                ResearchUiParts.text("team_create"),
                () -> request("create", teamName.getValue())
        );
        addChildren(teamName, create, membership, invitations);
    }

    /**
     * Replaces the square viewport and track backgrounds set by ResearchUiParts.scroll with
     * rounded ones and clips the scroll view to a rounded outline, so entries do not draw over the
     * corners.
     */
    private static void roundScroll(ScrollerView scroll, IGuiTexture texture) {
        scroll.style(
                s -> s.overflowVisible(false)
                        .overflowClip(ResearchUiParts.rounded(-1)));
        scroll.viewPort.style(s -> s.backgroundTexture(texture));
        scroll.verticalScroller.scrollContainer.style(
                s -> s.backgroundTexture(
                        ResearchUiParts.rounded(
                                ResearchUiParts.SURFACE)));
    }

    /**
     * Lays out a 4-unit margin, a 22-tall header row and the lists below from y 30. Example: width
     * 300 gives body 292 and button clamp(73, 40, 80) = 73, so the name field is 215 wide at x 4
     * and create sits at x 223.
     */
    void resize(int x, int y, int width, int height) {
        ResearchUiParts.at(this, x, y, width, height);
        int margin = 4;
        int body = Math.max(1, width - margin * 2);
        int button = Math.clamp(body / 4, 40, 80);
        ResearchUiParts.at(
                teamName,
                margin,
                margin,
                Math.max(1, body - button - margin),
                22
        );
        ResearchUiParts.at(
                create,
                Math.max(margin, width - margin - button),
                margin,
                button,
                22
        );
        int top = 30;
        int available = Math.max(1, height - top - margin);
        // Two columns with a 6-unit gap. Example: width 600 gives body 592 and column 293, so
        // membership spans x 4 to 297 and invitations x 303 to 596, leaving the 4-unit right
        // margin.
        if (width >= 500) {
            int column = Math.max(1, (body - 6) / 2);
            ResearchUiParts.at(
                    membership,
                    margin,
                    top,
                    column,
                    available
            );
            ResearchUiParts.at(
                    invitations,
                    margin * 2 + 2 + column,
                    top,
                    column,
                    available
            );
        } else {
            // Stacked halves with a 6-unit gap. Example: height 200 gives available 166 and half
            // 80, so membership is at y 30 and invitations at y 116; the second height absorbs any
            // odd remainder.
            int half = Math.max(1, (available - 6) / 2);
            ResearchUiParts.at(
                    membership,
                    margin,
                    top,
                    body,
                    half
            );
            ResearchUiParts.at(
                    invitations,
                    margin,
                    top + half + 6,
                    body,
                    Math.max(
                            1,
                            available - half - 6
                    )
            );
        }
    }

    /**
     * Rebuilds both lists from scratch, so entries never accumulate across calls. Missing keys are
     * harmless: absent lists read as empty and absent strings as empty text.
     */
    void refresh(CompoundTag data) {
        membership.clearAllScrollViewChildren();
        invitations.clearAllScrollViewChildren();
        // getCompound gives an empty tag when the key is absent, so the lookups below return empty
        // strings; membership itself is decided only by the contains check.
        var team = data.getCompound("custom_team");
        boolean inTeam = data.contains("custom_team", Tag.TAG_COMPOUND);
        // Compares UUID strings, so the tag has to hold the owner in the standard hyphenated UUID
        // text form.
        boolean owner = inTeam && menu.getPlayer().getUUID()
                .toString()
                .equals(team.getString("owner"));
        // A player already in a team can neither type a name nor create another team.
        teamName.setActive(!inTeam);
        create.setActive(!inTeam);
        if (inTeam) {
            membership.addScrollViewChild(
                    ResearchUiParts.label(ResearchUiParts.text(
                            "team_current",
                            team.getString("name")
                    ))
            );
            membership.addScrollViewChild(
                    ResearchUiParts.label(ResearchUiParts.text("team_shared"))
            );
            // getList with TAG_COMPOUND yields only compound elements, so the cast below holds; a
            // missing key or a list of another type gives an empty loop.
            for (var member : team.getList("members", Tag.TAG_COMPOUND)) {
                var entry = (CompoundTag) member;
                var id = entry.getString("uuid");
                var name = entry.getString("name");
                membership.addScrollViewChild(
                        ResearchUiParts.label(Component.literal(name)
                                .append(id.equals(team.getString("owner")) ? ResearchUiParts.text(
                                        "team_owner") : Component.empty()))
                );
                // Kick and transfer appear only for the owner, and never on the owner's own entry.
                if (owner && !id.equals(menu.getPlayer().getUUID().toString())) {
                    membership.addScrollViewChild(ResearchUiParts.button(
                            ResearchUiParts.text("team_kick", name),
                            () -> request("kick", id)
                    ));
                    membership.addScrollViewChild(ResearchUiParts.button(
                            ResearchUiParts.text("team_transfer", name),
                            () -> request("transfer", id)
                    ));
                }
            }
            // Leaving is offered to every member; disbanding only to the owner.
            membership.addScrollViewChild(ResearchUiParts.button(
                    ResearchUiParts.text("team_leave"),
                    () -> request("leave", "")
            ));
            if (owner)
                membership.addScrollViewChild(ResearchUiParts.button(
                        ResearchUiParts.text("team_disband"),
                        () -> request("disband", "")
                ));
        } else {
            membership.addScrollViewChild(ResearchUiParts.label(ResearchUiParts.text("team_none")));
        }
        // External subjects are listed whether or not the player is in a team.
        membership.addScrollViewChild(ResearchUiParts.label(ResearchUiParts.text("team_external")));
        for (var tag : data.getList(
                "external_subjects",
                Tag.TAG_COMPOUND
        )) {
            var external = (CompoundTag) tag;
            membership.addScrollViewChild(
                    ResearchUiParts.label(ResearchUiParts.text("team_external_entry",
                            external.getString("name"), external.getString("source")))
            );
        }
        invitations.addScrollViewChild(
                ResearchUiParts.label(ResearchUiParts.text("team_invitations"))
        );
        for (var tag : data.getList("invitations", Tag.TAG_COMPOUND)) {
            var invite = (CompoundTag) tag;
            var id = invite.getString("id");
            invitations.addScrollViewChild(
                    ResearchUiParts.label(Component.literal(invite.getString("name")))
            );
            var accept = ResearchUiParts.button(
                    ResearchUiParts.text("team_accept"),
                    () -> request("accept", id)
            );
            // Accept stays listed but disabled while the player is in a team; reject is always
            // enabled.
            accept.setActive(!inTeam);
            invitations.addScrollViewChild(accept);
            invitations.addScrollViewChild(ResearchUiParts.button(
                    ResearchUiParts.text("team_reject"),
                    () -> request("reject", id)
            ));
        }
        invitations.addScrollViewChild(
                ResearchUiParts.label(ResearchUiParts.text("team_online"))
        );
        for (var tag : data.getList("online_players", Tag.TAG_COMPOUND)) {
            var player = (CompoundTag) tag;
            // The viewing player is never offered as an invite target.
            if (player.getString("uuid")
                    .equals(menu.getPlayer().getUUID().toString()))
                continue;
            var invite = ResearchUiParts.button(
                    ResearchUiParts.text("team_invite", player.getString("name")),
                    () -> request("invite", player.getString("uuid"))
            );
            // Inviting needs ownership and a target without a custom team; a player outside any
            // team has owner false, so every invite button is disabled for them.
            invite.setActive(owner && !player.getBoolean("has_custom_team"));
            invitations.addScrollViewChild(invite);
        }
    }

    /**
     * Example: request("kick", id) sends team_kick with the member's UUID string; leave and
     * disband send an empty value.
     */
    private void request(String operation, String value) {
        menu.request("team_" + operation, value);
    }
}
