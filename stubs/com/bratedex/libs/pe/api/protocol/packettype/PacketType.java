// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.protocol.packettype;

/** Stand-in for PacketEvents: the play packet types that the plugin reads or sends. */
public final class PacketType {

    private PacketType() {}

    public static final class Play {

        private Play() {}

        public enum Client implements PacketTypeCommon {
            PLAYER_FLYING, PLAYER_POSITION, PLAYER_POSITION_AND_ROTATION, PLAYER_ROTATION, ATTACK, PONG;

            @Override
            public String getName() { return name(); }
        }

        public enum Server implements PacketTypeCommon {
            PING;

            @Override
            public String getName() { return name(); }
        }
    }
}
