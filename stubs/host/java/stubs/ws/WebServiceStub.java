/*
 * Stand-in for the EasyCase web services, which are not here: /BEG/easycase/v3/ (called by DataSyncManager)
 * and /BEG/easycaseepc/ (called by RestClient). A small HTTP server on
 * 127.0.0.1 that answers from the JSON files of a data folder (stubs/host/data) and from what clients
 * pushed to it. Pushed events and account requests are kept in memory and appended to files of a
 * writable state folder (system property stubs.ws.stateDir, else a new temp folder), read back at start.
 */
package stubs.ws;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixrarel.commons.pojo.easycase.ReadAggregationPojo;
import com.ixrarel.commons.pojo.easycase.ReadDataPojo;
import com.ixrarel.commons.pojo.easycase.ReadEventPojo;
import com.ixrarel.commons.pojo.easycase.ReadMasterDataAttrPojo;
import com.ixrarel.commons.pojo.easycase.ReadMasterDataPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldData;
import com.ixrarel.commons.pojo.easycase.ScenarioFieldPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioPushPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioRestrictionResponse;
import com.ixrarel.commons.pojo.easycase.ScenarioStepData;
import com.ixrarel.commons.pojo.easycase.ScenarioStepPojo;
import com.ixrarel.commons.pojo.easycase.ScenarioSupData;
import com.ixrarel.commons.pojo.easycase.type.EMasterDataType;
import com.ixrarel.commons.pojo.easycase.type.EScenarioEpcisMapping;
import com.ixrarel.commons.pojo.share.DateUtils;
import com.ixrarel.commons.pojo.share.webservice.WebServiceResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServiceStub {

    private static final Set<EScenarioEpcisMapping> EPC_MAPPINGS =
            EnumSet.of(EScenarioEpcisMapping.EPC, EScenarioEpcisMapping.INPUT_EPC, EScenarioEpcisMapping.OUTPUT_EPC);

    /** A pushed event and the time it arrived (used when its eventTime cannot be read). */
    public static class StoredEvent {
        public long receivedAt;
        public ScenarioPushPojo event;
    }

    private final Gson gson = new Gson();
    private final Path dataDir;
    private final Path stateDir;
    private final HttpServer server;
    private final List<StoredEvent> events = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> accountRequests = new CopyOnWriteArrayList<>();

    private WebServiceStub(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        String state = System.getProperty("stubs.ws.stateDir");
        this.stateDir = state != null ? Files.createDirectories(Paths.get(state)) : Files.createTempDirectory("ws-stub");
        Path eventFile = stateDir.resolve("events.jsonl");
        if (Files.exists(eventFile)) {
            for (String line : Files.readAllLines(eventFile, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) events.add(gson.fromJson(line, StoredEvent.class));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/BEG/easycaseepc/", ex -> handle(ex, true));
        server.createContext("/BEG/easycase/v3/", ex -> handle(ex, false));
        server.start();
    }

    public static WebServiceStub start(int port, Path dataDir) throws IOException {
        return new WebServiceStub(port, dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<StoredEvent> getEvents() {
        return events;
    }

    public List<Map<String, String>> getAccountRequests() {
        return accountRequests;
    }

    public static void main(String[] args) throws IOException {
        WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : "stubs/host/data"));
        System.out.println("Web service stand-in on http://127.0.0.1:" + stub.getPort()
                + " (data " + stub.dataDir.toAbsolutePath() + ", state " + stub.stateDir.toAbsolutePath() + ")");
    }

    // ---- dispatch and authentication

    private void handle(HttpExchange ex, boolean easycaseEpc) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            JsonObject user = authenticate(ex);
            if (user == null) return;
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String key = (easycaseEpc ? "easycaseepc " : "v3 ") + method + " " + endpoint;
            switch (key) {
                case "easycaseepc GET checkAutorization": checkAuthorization(ex, user, query); break;
                case "easycaseepc GET askAuthorization": askAuthorization(ex, user, query); break;
                case "v3 GET appVersion": send(ex, 200, gson.toJson(withoutComment(data("app-version.json")))); break;
                case "v3 GET data": send(ex, 200, gson.toJson(currentData())); break;
                case "v3 POST sha":
                    JsonObject current = currentData();
                    send(ex, 200, current.get("sha").getAsString().equals(body.trim()) ? "" : gson.toJson(current));
                    break;
                case "v3 POST pushData": pushData(ex, body); break;
                case "v3 POST readEpcData": readEpcData(ex, gson.fromJson(body, ScenarioPushPojo.class)); break;
                case "v3 POST verifyRestriction": verifyRestriction(ex, body); break;
                default: send(ex, 404, "");
            }
        } catch (RuntimeException e) {
            // unreadable request body or data file
            e.printStackTrace();
            error(ex, WebServiceResponse.UNKNOWN_ERROR);
        }
    }

    /** The user of the Basic credentials, or null after answering 401/1001 (none) or 403/1006 (wrong). */
    private JsonObject authenticate(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            error(ex, WebServiceResponse.NO_AUTHENTICATION);
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        for (JsonElement u : data("users.json").getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (credentials.length == 2 && user.get("username").getAsString().equals(credentials[0])
                    && user.get("password").getAsString().equals(credentials[1])) {
                return user;
            }
        }
        error(ex, WebServiceResponse.BAD_CREDENTIALS);
        return null;
    }

    // ---- /BEG/easycaseepc/

    private void checkAuthorization(HttpExchange ex, JsonObject user, Map<String, String> query) throws IOException {
        String deviceLabel = query.get("deviceLabel");
        for (JsonElement device : user.getAsJsonArray("devices")) {
            if (device.getAsString().equals(deviceLabel)) {
                send(ex, 200, "{\"response\":\"true\"}");
                return;
            }
        }
        error(ex, WebServiceResponse.DEVICE_NOT_RECOGNIZED);
    }

    private void askAuthorization(HttpExchange ex, JsonObject user, Map<String, String> query) throws IOException {
        if (query.get("mail") == null) {
            error(ex, WebServiceResponse.UNKNOWN_ERROR);
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        for (String name : new String[]{"company", "mail", "lastname", "firstname", "phone", "lang", "uuid"}) {
            request.put(name, query.get(name));
        }
        request.put("askedBy", user.get("username").getAsString());
        accountRequests.add(request);
        append("account-requests.jsonl", gson.toJson(request));
        send(ex, 200, "{\"response\":\"true\"}");
    }

    // ---- /BEG/easycase/v3/

    /** {scenarii, models, sha}; sha = SHA-256 of the served scenarii and models. */
    private JsonObject currentData() {
        JsonObject result = new JsonObject();
        result.add("scenarii", data("scenarii.json").getAsJsonArray("scenarii"));
        result.add("models", data("models.json").getAsJsonArray("models"));
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (gson.toJson(result.get("scenarii")) + gson.toJson(result.get("models"))).getBytes(StandardCharsets.UTF_8));
            StringBuilder sha = new StringBuilder();
            for (byte b : hash) sha.append(String.format("%02x", b));
            result.addProperty("sha", sha.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private void pushData(HttpExchange ex, String body) throws IOException {
        List<ScenarioPushPojo> pushed = gson.fromJson(body, new TypeToken<List<ScenarioPushPojo>>() {}.getType());
        Set<String> scenarioIds = new HashSet<>();
        for (ScenarioPojo scenario : scenarios()) scenarioIds.add(scenario.getId());
        for (ScenarioPushPojo event : pushed) {
            if (!scenarioIds.contains(event.getScenarioId())) {
                error(ex, WebServiceResponse.UNKNOWN_ERROR);
                return;
            }
        }
        for (ScenarioPushPojo event : pushed) {
            StoredEvent stored = new StoredEvent();
            stored.receivedAt = System.currentTimeMillis();
            stored.event = event;
            events.add(stored);
            append("events.jsonl", gson.toJson(stored));
        }
        send(ex, 200, "{\"stored\":" + pushed.size() + "}");
    }

    /** Events, aggregations and master data known for the first value of the request (the EPC read). */
    private void readEpcData(HttpExchange ex, ScenarioPushPojo request) throws IOException {
        String epc = null;
        for (ScenarioStepData step : request.getSteps()) {
            for (ScenarioFieldData field : step.getFieldData()) {
                if (epc == null && field.getValues() != null && !field.getValues().isEmpty()) epc = code(field.getValues().get(0));
            }
        }
        if (epc == null) {
            error(ex, WebServiceResponse.UNKNOWN_ERROR);
            return;
        }
        Map<String, ScenarioFieldPojo> fields = fields();
        Map<String, JsonObject> masterData = masterData();
        ReadDataPojo result = new ReadDataPojo();
        Map<EMasterDataType, ReadMasterDataPojo> latest = new LinkedHashMap<>();
        for (StoredEvent stored : events) {
            List<String> children = values(stored.event, fields, EPC_MAPPINGS);
            List<String> parents = values(stored.event, fields, EnumSet.of(EScenarioEpcisMapping.EPC_PARENT));
            if (!children.contains(epc) && !parents.contains(epc)) continue;
            long time = time(stored);
            ReadEventPojo event = new ReadEventPojo();
            event.setEventTime(time);
            event.setDispo(first(values(stored.event, fields, EnumSet.of(EScenarioEpcisMapping.DISPO))));
            event.setBizStep(first(values(stored.event, fields, EnumSet.of(EScenarioEpcisMapping.BIZSTEP))));
            event.setBizloc(first(values(stored.event, fields, EnumSet.of(EScenarioEpcisMapping.BIZLOC))));
            for (ScenarioSupData sup : stored.event.getSupData()) {
                if ("readPoint".equals(sup.getKey())) event.setReadpoint(sup.getValue());
            }
            result.getEvents().add(event);
            for (String parent : parents) {
                for (String child : children) {
                    ReadAggregationPojo aggregation = new ReadAggregationPojo();
                    aggregation.setEpc(child);
                    aggregation.setEpcParent(parent);
                    aggregation.setDateAdd(time);
                    if (parent.equals(epc)) result.getAggregationsParents().add(aggregation);
                    if (child.equals(epc)) result.getAggregationsChildren().add(aggregation);
                }
            }
            // the latest event carrying each kind of value gives its master data
            putMasterData(latest, EMasterDataType.Disposition, event.getDispo(), time, masterData);
            putMasterData(latest, EMasterDataType.BusinessStep, event.getBizStep(), time, masterData);
            putMasterData(latest, EMasterDataType.BusinessLocation, event.getBizloc(), time, masterData);
            putMasterData(latest, EMasterDataType.ReadPoint, event.getReadpoint(), time, masterData);
        }
        // EPC class: the model with the longest EPC prefix of the EPC read
        JsonObject model = null;
        for (JsonElement m : data("models.json").getAsJsonArray("models")) {
            String prefix = m.getAsJsonObject().get("epcCode").getAsString();
            if (epc.startsWith(prefix) && (model == null || prefix.length() > model.get("epcCode").getAsString().length())) {
                model = m.getAsJsonObject();
            }
        }
        if (model != null) {
            putMasterData(latest, EMasterDataType.EPC_CLASS, model.get("epcCode").getAsString(), 0, masterData);
            latest.get(EMasterDataType.EPC_CLASS).setLabel(model.get("modelLabel").getAsString());
        }
        result.getMasterData().addAll(latest.values());
        send(ex, 200, gson.toJson(result));
    }

    private static void putMasterData(Map<EMasterDataType, ReadMasterDataPojo> latest, EMasterDataType type, String uri, long time,
                                      Map<String, JsonObject> masterData) {
        if (uri == null) return;
        ReadMasterDataPojo pojo = new ReadMasterDataPojo();
        pojo.setTypeMasterData(type);
        pojo.setEventTime(time);
        pojo.setLabel(uri);
        JsonObject known = masterData.get(uri);
        if (known != null) {
            pojo.setLabel(known.get("label").getAsString());
            for (Map.Entry<String, JsonElement> attr : known.getAsJsonObject("attributs").entrySet()) {
                ReadMasterDataAttrPojo attrPojo = new ReadMasterDataAttrPojo();
                attrPojo.setKey(attr.getKey());
                attrPojo.setValue(attr.getValue().getAsString());
                pojo.getAttributs().add(attrPojo);
            }
        }
        latest.put(type, pojo);
    }

    /** One answer per pushed event: the restrictions of its scenario checked against its EPCs. */
    private void verifyRestriction(HttpExchange ex, String body) throws IOException {
        List<ScenarioPushPojo> pushed = gson.fromJson(body, new TypeToken<List<ScenarioPushPojo>>() {}.getType());
        Map<String, ScenarioFieldPojo> fields = fields();
        Map<String, JsonObject> masterData = masterData();
        Set<String> aggregated = new HashSet<>();
        for (StoredEvent stored : events) {
            if (!values(stored.event, fields, EnumSet.of(EScenarioEpcisMapping.EPC_PARENT)).isEmpty()) {
                aggregated.addAll(values(stored.event, fields, EPC_MAPPINGS));
            }
        }
        List<ScenarioRestrictionResponse> responses = new ArrayList<>();
        for (ScenarioPushPojo event : pushed) {
            ScenarioRestrictionResponse response = new ScenarioRestrictionResponse();
            for (JsonElement r : data("restrictions.json").getAsJsonArray("restrictions")) {
                JsonObject restriction = r.getAsJsonObject();
                if (!restriction.get("scenarioId").getAsString().equals(event.getScenarioId())) continue;
                boolean exclusion = restriction.get("exclusion").getAsBoolean();
                List<String> uris = gson.fromJson(restriction.get("uris"), new TypeToken<List<String>>() {}.getType());
                for (String epc : values(event, fields, EPC_MAPPINGS)) {
                    if (restriction.has("epcPrefix") && !epc.startsWith(restriction.get("epcPrefix").getAsString())) continue;
                    if (restriction.get("aggregation").getAsBoolean()) {
                        if (exclusion == aggregated.contains(epc)) {
                            response.getFaults().add(fault(epc, restriction, exclusion, null, uris));
                        }
                        continue;
                    }
                    EScenarioEpcisMapping mapping = EScenarioEpcisMapping.valueOf(restriction.get("mapping").getAsString());
                    for (String provided : values(event, fields, EnumSet.of(mapping))) {
                        if (exclusion == uris.contains(provided)) {
                            ScenarioRestrictionResponse.Fault fault = fault(epc, restriction, exclusion, provided, uris);
                            if (exclusion && masterData.containsKey(provided)) {
                                fault.getAttributs().put("label", masterData.get(provided).get("label").getAsString());
                                for (Map.Entry<String, JsonElement> attr : masterData.get(provided).getAsJsonObject("attributs").entrySet()) {
                                    if (attr.getKey().endsWith("_label")) fault.getAttributs().put(attr.getKey(), attr.getValue().getAsString());
                                }
                            }
                            response.getFaults().add(fault);
                        }
                    }
                }
            }
            response.setStatus(response.getFaults().isEmpty());
            responses.add(response);
        }
        send(ex, 200, gson.toJson(responses));
    }

    private static ScenarioRestrictionResponse.Fault fault(String epc, JsonObject restriction, boolean exclusion, String provided, List<String> uris) {
        ScenarioRestrictionResponse.Fault fault = new ScenarioRestrictionResponse.Fault();
        fault.setEpc(epc);
        fault.setType(restriction.get("type").getAsString());
        fault.setAggregationFault(restriction.get("aggregation").getAsBoolean());
        fault.setExclusion(exclusion);
        fault.setProvided(provided);
        fault.setUris(uris);
        return fault;
    }

    // ---- data and helpers

    private JsonObject data(String file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    private static JsonObject withoutComment(JsonObject json) {
        json.remove("_comment");
        return json;
    }

    private List<ScenarioPojo> scenarios() {
        return gson.fromJson(data("scenarii.json").get("scenarii"), new TypeToken<List<ScenarioPojo>>() {}.getType());
    }

    /** Every field of every scenario, by field id. */
    private Map<String, ScenarioFieldPojo> fields() {
        Map<String, ScenarioFieldPojo> fields = new HashMap<>();
        for (ScenarioPojo scenario : scenarios()) {
            for (ScenarioStepPojo step : scenario.getSteps()) {
                for (ScenarioFieldPojo field : step.getFields()) fields.put(field.getId(), field);
            }
        }
        return fields;
    }

    private Map<String, JsonObject> masterData() {
        Map<String, JsonObject> result = new HashMap<>();
        for (JsonElement m : data("master-data.json").getAsJsonArray("masterData")) {
            result.put(m.getAsJsonObject().get("uri").getAsString(), m.getAsJsonObject());
        }
        return result;
    }

    /** The values of an event's fields whose EPCIS mapping is one of the given ones (codes without "=modelId"). */
    private static List<String> values(ScenarioPushPojo event, Map<String, ScenarioFieldPojo> fields, Set<EScenarioEpcisMapping> mappings) {
        List<String> result = new ArrayList<>();
        for (ScenarioStepData step : event.getSteps()) {
            for (ScenarioFieldData data : step.getFieldData()) {
                ScenarioFieldPojo field = fields.get(data.getFieldId());
                if (field != null && mappings.contains(field.getEpcisData()) && data.getValues() != null) {
                    for (String value : data.getValues()) {
                        if (value != null) result.add(code(value));
                    }
                }
            }
        }
        return result;
    }

    private static String code(String value) {
        int modelSeparator = value.lastIndexOf('=');
        return modelSeparator > 0 ? value.substring(0, modelSeparator) : value;
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static long time(StoredEvent stored) {
        try {
            return DateUtils.getDate(stored.event.getEventTime()).getTime();
        } catch (Exception e) {
            return stored.receivedAt;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private synchronized void append(String file, String line) throws IOException {
        Files.write(stateDir.resolve(file), Collections.singletonList(line), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void error(HttpExchange ex, WebServiceResponse response) throws IOException {
        send(ex, response.getStatusCode(), "{\"code\":" + response.getErrorCode() + "}");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
