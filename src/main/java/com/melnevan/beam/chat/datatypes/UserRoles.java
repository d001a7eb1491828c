/*
 * Holds a user's chat roles and a color string. One constructor lowercases role names, resolves
 * each through the UserRole lookup and keeps the color it is given. The other takes roles that are
 * already resolved, sorts them by rank and takes the color from the highest. UserRole's name
 * lookup and its Gson deserializer share one map with lowercase keys, and any name that does not
 * match becomes UNKNOWN.
 */
package com.melnevan.beam.chat.datatypes;

import androidx.annotation.NonNull;

import com.google.gson.JsonDeserializer;
import com.google.gson.annotations.SerializedName;
import com.melnevan.beam.utils.JavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRoles {
    private final List<UserRoles.UserRole> userRoles;
    public final String color;

    /**
     * Names are lowercased before the lookup, so "Mod" and "mod" both give MODERATOR. Roles are
     * not sorted here and the color is taken from the argument. A null list throws.
     */
    public UserRoles(List<String> roles, String color) {
        this.color = color;
        this.userRoles = new ArrayList<>();
        for (String role : roles) {
            this.userRoles.add(UserRole.getRoleByName(role.toLowerCase()));
        }
    }

    /**
     * Sorts the given list itself by ascending index, so the caller sees the new order, and the
     * last role sets the color. For example, [MODERATOR, SUBSCRIBER] becomes [SUBSCRIBER,
     * MODERATOR] with color #37ED3B. A null or empty list gives USER's #37AAD5.
     */
    public UserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
        if (!JavaUtil.isNullOrEmpty(this.userRoles)) {
            //noinspection ComparatorCombinators
            Collections.sort(userRoles, (o1, o2) -> o1.index - o2.index);
            this.color = userRoles.get(userRoles.size() - 1).getColor();
        } else {
            this.color = UserRole.USER.getColor();
        }
    }

    public List<UserRole> getUserRoles() {
        return JavaUtil.safeCopy(this.userRoles);
    }

    public enum UserRole {
        UNKNOWN(-1, "#37AAD5", ""),
        @SerializedName("Banned")
        BANNED(0, "#5a5a5a", "Banned"),
        @SerializedName("User")
        USER(1, "#37AAD5", "User"),
        @SerializedName("Subscriber")
        SUBSCRIBER(2, "#37AAD5", "Subscriber"),
        @SerializedName("Pro")
        PRO(3, "#C642EA", "Pro"),
        @SerializedName("Mod")
        MODERATOR(4, "#37ED3B", "Mod"),
        @SerializedName("Owner")
        OWNER(5, "#FFFFFF", "Owner"),
        @SerializedName("GlobalMod")
        GLOBAL_MOD(7, "#07FDC6", "GlobalMod"),
        @SerializedName("Staff")
        STAFF(8, "#ECBF37", "Staff"),
        @SerializedName("Founder")
        FOUNDER(9, "#B52535", "Founder");

        private static Map<String, UserRole> map = new HashMap<>();

        static {
            for (UserRole userRole : UserRole.values()) {
                // Keys are the lowercased values, such as globalmod for GLOBAL_MOD, and UNKNOWN
                // sits under the empty string. Callers must therefore lowercase a name before the
                // lookup.
                map.put(userRole.getValue().toLowerCase(), userRole);
            }
        }

        /**
         * Rank read only by the sorting constructor, where the highest index decides the color; no
         * role uses 6.
         */
        private int index;
        private String roleColor;
        private String value;

        UserRole(int index, String color, String value) {
            this.index = index;
            this.roleColor = color;
            this.value = value;
        }

        public String getColor() {
            return this.roleColor;
        }

        public String getValue() {
            return this.value;
        }

        @NonNull
        public static UserRole getRoleByName(String roleName) {
            UserRole userRole = map.get(roleName);
            if (userRole == null) {
                userRole = UserRole.UNKNOWN;
            }
            return userRole;
        }

        public static JsonDeserializer<UserRole> deserializer = (jsonElement, type, jsonDeserializationContext) -> {
            // Lowercases the JSON string first, so GlobalMod, globalmod and GLOBALMOD all give
            // GLOBAL_MOD. Text that does not match gives UNKNOWN rather than null.
            return getRoleByName(jsonElement.getAsString().toLowerCase());
        };
    }
}
