// Stand-in for the app's housing backend: its data store, read from seed.json and changed by the requests.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** Everything the stand-in server holds. Picture references are hex colours (generated PNGs) or "/img/..." paths. */
public class Seed {
    public AppVersion appVersion;
    public List<City> cities = new ArrayList<>();
    public List<Building> buildings = new ArrayList<>();
    public List<Agent> agents = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    /** Leads from /customer/add and complaints from /agent/saveComplain, as received. */
    public List<Map<String, Object>> leads = new ArrayList<>();
    public List<Map<String, Object>> complaints = new ArrayList<>();

    public static class AppVersion {
        public String osType, versionName, downloadUrl;
        public int version;
        public long createDate;
        public boolean enforcement, popup;
    }

    /** Option lists start with {id:0, "不限"}; price options carry a min/max range in yuan per m². */
    public static class Option {
        public int id;
        public String optionVal;
        public Double min, max;
    }

    public static class City {
        public int id;
        public String key, value, code, gpsX, gpsY, complainTel;
        public List<Option> cantons, prices, metros, features;
    }

    public static class Unit {
        public String name, coverPic;
        public List<String> picList = new ArrayList<>();
    }

    public static class Building {
        public int id, cantonId;
        public String city, name, price, managerType, discount, buildAddress, gpsX, gpsY, logo;
        public List<Integer> metroIds = new ArrayList<>(), featureIds = new ArrayList<>();
        /** Flat detail attributes (openDate … description, publicAccumulationFunds), copied into the detail as they are. */
        public JsonObject info = new JsonObject();
        /** effectPicList, outdoorScenePicList, … → pictures. */
        public Map<String, List<String>> pictures;
        public List<Unit> units = new ArrayList<>();
    }

    public static class Agent {
        public int id, dealTotal, visitTotal, complainTotal;
        public String city, name, mobile, headImg, workYear, introduce, orgId, chatAccount;
        public List<Integer> buildingIds = new ArrayList<>();
    }

    public static class User {
        public int id;
        public String name, mobile, password, headImg = "", chatAccount;
        public LinkedHashSet<Integer> favBuildingIds = new LinkedHashSet<>(), followedAgentIds = new LinkedHashSet<>(),
                dealAgentIds = new LinkedHashSet<>(), praisedAgentIds = new LinkedHashSet<>();
    }

    /** images is "" or a JSON array string of paths relative to the image domain, stored as sent. Stars are 2..10. */
    public static class Evaluation {
        public int id, agentId, userId, starCredit, starExpertise, starService;
        public String name, content, images;
        public long createDate;
    }

    static Seed load(File file) throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Seed.class);
    }
}
