package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests that the APIs hand to MtcEngine, one holder each.
 */
class JCParam {

    static class Conf2Join {
        int type; // 0 start, 1 join
        String confNumber;
        boolean video;
        String displayName;
        boolean localAudio = true;
        boolean localVideo;
        String cdnUri;
        String recordParam;
        Map<String, String> config = new HashMap<>();

        /** Takes the JCConference.CONFIG_* entries of a join; the rest go to the engine as given. */
        void setConfig(Map<String, String> configs) {
            if (configs != null) {
                config.putAll(configs);
            }
            localAudio = !"false".equals(config.get(JCConference.CONFIG_PART_UPLOAD_AUDIO));
            localVideo = video && !"false".equals(config.get(JCConference.CONFIG_PART_UPLOAD_VIDEO));
            cdnUri = config.get(JCConference.CONFIG_CDN);
            recordParam = config.get(JCConference.CONFIG_RECORD);
            if (config.containsKey(JCConference.CONFIG_PART_DISPLAYNAME)) {
                displayName = config.get(JCConference.CONFIG_PART_DISPLAYNAME);
            }
        }
    }

    static class Conf2Leave {
        int type; // 0 leave, 1 end for all, 2 leave and keep
        int confId;
    }

    static class Conf2Lock {
        int confId;
        boolean lock;
    }

    static class Conf2ChangeChairman {
        int confId;
        String userUri;
    }

    static class Conf2UserDeal {
        int type; // 0 invite, 1 kick, 2 mute one, 3 mute all
        int confId;
        List<String> uris = new ArrayList<>();
        boolean mute;
        List<Invite> userInfo;

        static class Invite {
            String uri;
            String displayName;
            String expand;
        }
    }

    static class Conf2Delay {
        int confId;
        int time;
    }

    static class Conf2UpdateMemberExtra {
        int confId;
        Map<String, String> extra = new HashMap<>();
    }

    static class Conf2SetMemberProperty {
        int type; // 2 focus, 3 hand up
        int confId;
        boolean enable;
        List<String> userUriList = new ArrayList<>();
    }

    static class Conf2Media {
        int type;
        int confId;
        boolean on;
        String uri;
        String camera;
        int pictureSize;
        int frameRate;
        String recordParam;
    }

    static class Conf2Statistics {
        int confId;
        List<String> uris = new ArrayList<>();
    }

    static class Conf2Message {
        int confId;
        String type;
        String content;
        String toUserUri;
    }

    static class Conf2Command {
        int confId;
        String name;
        String param;
    }

    static class Conf2CustomProperty {
        int confId;
        String property;
    }

    static class Conf2CandidateDeal {
        int type; // 0 import, 1 reject
        int confId;
        String confNumber;
        String content;
    }

    static class Conf2Reserve {
        int type; // 0 reserve, 1 cancel, 2 edit
        String confUuid;
        String value;
    }

    static class Conf2Refresh {
        long lastUpdateTime;
    }

    static class Conf2Search {
        int state;
        int page;
        int count;
    }

    static class Conf2SearchSingle {
        String confUuid;
    }

    static class Conf2InviteSipUser {
        String confNumber;
        String userId;
        String password;
        String callerNum;
        String coreNetId;
        String config;
    }

    static class Conf2QueryGoing {
        int type; // 0 by conference number, 1 by group id
        String confNumber;
        String groupId;
    }

    static class Conf2SetRole {
        int confId;
        String userUri;
        int mask;
        int value;
    }

    static class Push {
        boolean enable;
    }

    static class queryUserStatus {
        List<String> userIdList;
    }
}
