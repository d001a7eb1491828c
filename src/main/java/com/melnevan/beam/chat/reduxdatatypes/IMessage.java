/*
 * Declares getters for a chat message: id, timestamp, validity and deletion state, author name,
 * color, roles and level, content as RNChatElement elements, me and whisper flags, skill and ember
 * styling, and pin state. ChatRenderType.getRenderType can map the value from getRenderTypeValue
 * back to a render type, giving UNKNOWN for codes it does not know.
 */
package com.melnevan.beam.chat.reduxdatatypes;

import com.melnevan.beam.chat.datatypes.MessageStylingTier;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.datatypes.UserRoles;

import java.util.List;

public interface IMessage {
    boolean isDeleted();

    boolean isValid();

    ReduxChatDataTypes.MessageType getType();

    long getTimestamp();

    String getId();

    String getUsername();

    String getUserColor();

    int getUserId();

    List<UserRoles.UserRole> getUserRoles();

    int getAscensionLevel();

    List<RNChatElement.ChatElementBase> getChatElements();

    boolean isMe();

    boolean isWhisper();

    String getWhisperUsername();

    String getUserAvatar();

    boolean isEmberChatMessage();

    int getMessageStylingResId();

    MessageStylingTier getStylingTier();

    int getSkillCost();

    String getSkillName();

    String getSkillCurrency();

    int getRenderTypeValue();

    String getSkillIconUrl();

    boolean shouldPin();

    int getTimeLeftToBePinned();
}
