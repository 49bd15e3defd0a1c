package com.torvalin.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the back end's job (MJOB*), FCC (FCC*) and map socket aliases (vehicles, travel data and history,
 * location, settings, server time, groups, reports with their filters, data aliases and PDFs).
 * The data comes from stubs/jobmap.json (beside the seed file) and is kept in memory; write requests change it.
 * Reads answer {"data":{"item":...}}, writes {"data":{"item":{"result":"1","ID":"<written record>"}}}; a refused
 * request throws, which StubServer sends as "EXCEPTION_SERVERSIDE <reason>". The reply goes back with the request's
 * methodId, so the map requests get their fixed ids 60 to 70 back. StubServer creates it through ALIAS_SETS.
 */
public final class JobMapAliases implements StubServer.AliasSet {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private final LocalDate today = LocalDate.now();
    private JsonObject job, fcc, map;
    private int nextId = 100;

    @Override
    public void register(StubServer server, Map<String, StubServer.Handler> table) throws Exception {
        JsonObject db = JsonParser.parseString(Files.readString(server.seedDir().resolve("jobmap.json"))).getAsJsonObject();
        job = db.getAsJsonObject("job");
        fcc = db.getAsJsonObject("fcc");
        map = db.getAsJsonObject("map");
        for (JsonElement e : job.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            order.addProperty("DtPlanned", today.plusDays(order.remove("PlannedInDays").getAsLong()).toString());
            order.addProperty("StatusDesc", find(job.getAsJsonArray("statuses"), "StatusID", str(order, "StatusID")).get("StatusDesc").getAsString());
        }
        for (Map.Entry<String, JsonElement> track : map.getAsJsonObject("tracks").entrySet()) {
            for (JsonElement p : track.getValue().getAsJsonArray()) {
                JsonObject point = p.getAsJsonObject();
                point.addProperty("DtPosition", today.atTime(LocalTime.parse(point.remove("Time").getAsString())).format(TIME));
            }
        }

        // job orders
        on(table, "MJOBORDERLIST", c -> orderList(c.param("filterType")));
        on(table, "MJOBORDERDETAILSGET", c -> data(order(c.param("orderId"))));
        on(table, "MJOBORDERATTACHMENTSGET", c -> data(wrap("Attachment", perOrder("attachments", c.param("orderId")))));
        on(table, "MJOBORDERCOMMENTSGET", c -> data(wrap("Comment", perOrder("comments", c.param("orderId")))));
        on(table, "MJOBORDERSTATUSLISTALLOWED", c -> data(wrap("Status", allowedStatuses(order(c.param("orderId"))))));
        on(table, "MJOBORDERSTATUSCHANGE", c -> changeStatus(c.param("orderId"), c.param("statusId")));
        on(table, "MJOBORDERCOMMENTSSET", c -> commentSet(c.user.name, c.param("orderId"), c.param("comment")));
        on(table, "MJOBORDERATTACHMENTSTYPELIST", c -> data(wrap("AttachmentType", job.getAsJsonArray("attachmentTypes"))));
        on(table, "MJOBORDERATTACHMENTSET", c -> attachmentSet(c.param("orderId"), c.param("fileId"), c.param("fileName"), c.param("typeId")));
        on(table, "MJOBORDERITEMSGET", c -> data(wrap("Item", perOrder("orderItems", c.param("orderId")))));
        on(table, "MJOBORDERITEMSSET", c -> itemsSet(c.param("orderId"), c.param("itemId"), c.param("quantity")));
        on(table, "MJOBORDERITEMSREMOVE", c -> {
            JsonArray lines = perOrder("orderItems", c.param("orderId"));
            lines.remove(find(lines, "ItemID", c.param("itemId")));
            return posted(c.param("itemId"));
        });
        // job assets
        on(table, "MJOBASSETLIST", c -> data(wrap("Asset", assets(false))));
        on(table, "MJOBASSETGETMYASSETS", c -> data(wrap("Asset", assets(true))));
        on(table, "MJOBASSETADD", c -> takeAsset(c.param("assetId"), true));
        on(table, "MJOBASSETREMOVE", c -> takeAsset(c.param("assetId"), false));
        on(table, "MJOBASSETCHECKLISTGET", c -> {
            JsonObject item = new JsonObject();
            item.addProperty("AssetID", c.param("assetId"));
            item.add("CheckItem", checklist(c.param("assetId")));
            return data(item);
        });
        on(table, "MJOBASSETCHECKLISTSET", c -> {
            JsonArray checklist = checklist(c.param("assetId"));
            JsonElement values = c.params().get("values");
            if (values == null || !values.isJsonObject()) throw new IllegalArgumentException("NO_VALUES");
            for (Map.Entry<String, JsonElement> v : values.getAsJsonObject().entrySet()) {
                find(checklist, "CheckItemID", v.getKey()).addProperty("Value", v.getValue().getAsString());
            }
            return posted(c.param("assetId"));
        });
        // job material and work logs
        on(table, "MJOBMATERIALLOGLIST", c -> data(wrap("MaterialLog", byOrder(job.getAsJsonArray("materialLogs"), c.param("orderId")))));
        on(table, "MJOBMATERIALLOGSET", c -> materialLogSet(c));
        on(table, "MJOBMATERIALLOGDELETE", c -> {
            JsonArray logs = job.getAsJsonArray("materialLogs");
            logs.remove(find(logs, "LogID", c.param("logId")));
            return posted(c.param("logId"));
        });
        on(table, "MJOBWORKLOGLIST", c -> data(wrap("WorkLog", byOrder(job.getAsJsonArray("workLogs"), c.param("orderId")))));
        on(table, "MJOBWORKLOGDETAILS", c -> data(find(job.getAsJsonArray("workLogs"), "LogID", c.param("logId"))));
        on(table, "MJOBWORKLOGSET", c -> workLogSet(c));
        // FCC
        on(table, "FCCDashboard", c -> dashboard(c.user.name));
        on(table, "FCCEndObstacle", c -> endObstacle(c.param("obstacleId")));
        on(table, "FCCOrderList", c -> fccOrderList());
        on(table, "FCCOrderDetails", c -> data(fccOrder(c.param("orderId"))));
        on(table, "FCCOrderTaskSelect", c -> {
            task(c);
            fccOrder(c.param("orderId")).addProperty("SelectedTaskID", c.param("taskId"));
            return posted(c.param("taskId"));
        });
        on(table, "FCCOrderTaskAction", c -> taskAction(c));
        on(table, "FCCOrderTaskContainerAction", c -> {
            String status = Map.of("EMPTY", "EMPTIED", "PLACE", "PLACED", "REMOVE", "REMOVED").get(c.param("action"));
            if (status == null) throw new IllegalArgumentException("UNKNOWN_ACTION " + c.param("action"));
            container(c).addProperty("ContainerStatus", status);
            return posted(c.param("taskId"));
        });
        on(table, "FCCOrderTaskContainerWeight", c -> {
            JsonObject task = container(c);
            task.addProperty("Weight", number(c.param("weight")));
            return posted(c.param("taskId"));
        });
        on(table, "FCCOrderTaskObstacle", c -> taskObstacle(c));
        on(table, "FCCOrderTaskDigitalSignature", c -> {
            if (c.param("signedBy").isEmpty()) throw new IllegalArgumentException("NO_SIGNER");
            JsonObject task = task(c);
            task.addProperty("SignedBy", c.param("signedBy"));
            task.addProperty("SignatureFileID", c.param("fileId"));
            return posted(c.param("taskId"));
        });
        // map
        on(table, "VLIST_REFERSH", c -> data(vehicles(c.param("groupId"))));
        on(table, "GETHISTORY", c -> data(history(c.param("vehicleId"), LocalDateTime.parse(c.param("dateFrom")), LocalDateTime.parse(c.param("dateTo")))));
        on(table, "GETTLRPT", c -> data(travelData(c.param("vehicleId"), LocalDate.parse(c.param("date")))));
        on(table, "GETVHLDETAILS", c -> data(withPosition(vehicle(c.param("vehicleId")))));
        on(table, "VLIST_REPORT", c -> {
            JsonObject v = withPosition(vehicle(c.param("vehicleId")));
            JsonObject item = new JsonObject();
            for (String key : new String[]{"VehicleID", "Lat", "Lng", "Address", "DtPosition"}) item.add(key, v.get(key));
            return data(item);
        });
        on(table, "GETCURRENTTIME", c -> {
            JsonObject item = new JsonObject();
            item.addProperty("ServerTime", LocalDateTime.now().format(TIME));
            return data(item);
        });
        on(table, "GNRLSETLOAD", c -> data(map.get("settings")));
        on(table, "VLDLG_DROPDOWN", c -> data(map.get("groups")));
        on(table, "MOBILEREPORTSLISTVIEW", c -> data(map.get("reports")));
        on(table, "MOBILEREPORTSFILTERSVIEW", c -> {
            JsonElement filters = map.getAsJsonObject("filters").get(c.param("reportAlias"));
            if (filters == null) throw new IllegalArgumentException("UNKNOWN_REPORT " + c.param("reportAlias"));
            return data(filters);
        });
        on(table, "DA_VEHICLES", c -> data(choices(map.getAsJsonArray("vehicles"), "VehicleID", "VehicleDesc")));
        on(table, "DA_GROUPS", c -> data(choices(map.getAsJsonArray("groups"), "GroupID", "GroupDesc")));
        on(table, "RPT_TRIPS", c -> report(c, "Trips of " + day(c.param("date")), tripLines(c.param("vehicleId"), day(c.param("date")))));
        on(table, "RPT_POSITIONS", c -> report(c, "Last positions", positionLines(c.param("groupId"))));
    }

    /** Handlers run one at a time: the state is shared by every socket. */
    private void on(Map<String, StubServer.Handler> table, String alias, StubServer.Handler handler) {
        table.put(alias, c -> {
            synchronized (this) {
                return handler.handle(c);
            }
        });
    }

    // region job

    private String orderList(String filterType) {
        JsonArray items = new JsonArray();
        int[] sums = new int[3];
        List<String> groups = List.of("OVERDUE", "TODAY", "UPCOMING");
        for (JsonElement e : job.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            LocalDate planned = LocalDate.parse(str(order, "DtPlanned"));
            boolean closed = strings(job.getAsJsonArray("closedStatuses")).contains(str(order, "StatusID"));
            String group = planned.isBefore(today) ? (closed ? null : "OVERDUE") : planned.isEqual(today) ? "TODAY" : "UPCOMING";
            if (group == null) continue;
            sums[groups.indexOf(group)]++;
            if (filterType.isEmpty() || filterType.equals(group)) items.add(order);
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("OverdueCount", String.valueOf(sums[0]));
        sum.addProperty("TodayCount", String.valueOf(sums[1]));
        sum.addProperty("UpcomingCount", String.valueOf(sums[2]));
        JsonObject item = wrap("OrderItem", items);
        item.add("OrderSum", sum);
        return data(item);
    }

    private JsonObject order(String orderId) {
        return find(job.getAsJsonArray("orders"), "OrderID", orderId);
    }

    /** The list kept per order under {@code key} (attachments, comments, items) of an existing order. */
    private JsonArray perOrder(String key, String orderId) {
        order(orderId);
        JsonObject perOrder = job.getAsJsonObject(key);
        if (!perOrder.has(orderId)) perOrder.add(orderId, new JsonArray());
        return perOrder.getAsJsonArray(orderId);
    }

    private JsonArray allowedStatuses(JsonObject order) {
        JsonArray out = new JsonArray();
        for (String id : strings(job.getAsJsonObject("transitions").getAsJsonArray(str(order, "StatusID")))) {
            out.add(find(job.getAsJsonArray("statuses"), "StatusID", id));
        }
        return out;
    }

    private String changeStatus(String orderId, String statusId) {
        JsonObject order = order(orderId);
        JsonObject status = null;
        for (JsonElement s : allowedStatuses(order)) if (str(s.getAsJsonObject(), "StatusID").equals(statusId)) status = s.getAsJsonObject();
        if (status == null) throw new IllegalArgumentException("STATUS_NOT_ALLOWED " + str(order, "StatusID") + " -> " + statusId);
        order.addProperty("StatusID", statusId);
        order.addProperty("StatusDesc", str(status, "StatusDesc"));
        return posted(orderId);
    }

    private String commentSet(String userName, String orderId, String comment) {
        if (comment.trim().isEmpty()) throw new IllegalArgumentException("EMPTY_COMMENT");
        JsonObject c = record("CommentID", "C");
        c.addProperty("Comment", comment);
        c.addProperty("UserName", userName);
        c.addProperty("DtCreated", LocalDateTime.now().format(TIME));
        perOrder("comments", orderId).add(c);
        return posted(str(c, "CommentID"));
    }

    private String attachmentSet(String orderId, String fileId, String fileName, String typeId) {
        if (fileId.isEmpty()) throw new IllegalArgumentException("NO_FILE");
        JsonObject type = find(job.getAsJsonArray("attachmentTypes"), "TypeID", typeId);
        JsonObject a = record("AttachmentID", "A");
        a.addProperty("FileID", fileId);
        a.addProperty("FileName", fileName);
        a.addProperty("TypeID", typeId);
        a.addProperty("TypeDesc", str(type, "TypeDesc"));
        a.addProperty("DtCreated", LocalDateTime.now().format(TIME));
        perOrder("attachments", orderId).add(a);
        return posted(str(a, "AttachmentID"));
    }

    private String itemsSet(String orderId, String itemId, String quantity) {
        JsonObject article = find(job.getAsJsonArray("catalog"), "ItemID", itemId);
        JsonArray lines = perOrder("orderItems", orderId);
        JsonObject line = null;
        for (JsonElement l : lines) if (str(l.getAsJsonObject(), "ItemID").equals(itemId)) line = l.getAsJsonObject();
        if (line == null) {
            line = article.deepCopy();
            lines.add(line);
        }
        line.addProperty("Quantity", number(quantity));
        return posted(itemId);
    }

    private JsonArray assets(boolean mine) {
        JsonArray out = new JsonArray();
        List<String> held = strings(job.getAsJsonArray("myAssets"));
        for (JsonElement a : job.getAsJsonArray("assets")) if (held.contains(str(a.getAsJsonObject(), "AssetID")) == mine) out.add(a);
        return out;
    }

    private String takeAsset(String assetId, boolean take) {
        find(job.getAsJsonArray("assets"), "AssetID", assetId);
        JsonArray held = job.getAsJsonArray("myAssets");
        boolean holds = strings(held).contains(assetId);
        if (take == holds) throw new IllegalArgumentException((take ? "ASSET_ALREADY_TAKEN " : "ASSET_NOT_HELD ") + assetId);
        if (take) {
            held.add(assetId);
        } else {
            held.remove(strings(held).indexOf(assetId));
        }
        return posted(assetId);
    }

    private JsonArray checklist(String assetId) {
        find(job.getAsJsonArray("assets"), "AssetID", assetId);
        JsonObject checklists = job.getAsJsonObject("checklists");
        if (!checklists.has(assetId)) checklists.add(assetId, new JsonArray());
        return checklists.getAsJsonArray(assetId);
    }

    private String materialLogSet(StubServer.Call c) {
        String quantity = number(c.param("quantity"));
        JsonObject log;
        if (c.param("logId").isEmpty()) {
            order(c.param("orderId"));
            log = record("LogID", "ML");
            log.addProperty("OrderID", c.param("orderId"));
            log.addProperty("DtCreated", LocalDateTime.now().format(TIME));
            job.getAsJsonArray("materialLogs").add(log);
        } else {
            log = find(job.getAsJsonArray("materialLogs"), "LogID", c.param("logId"));
        }
        log.addProperty("Material", c.param("material"));
        log.addProperty("Quantity", quantity);
        log.addProperty("Unit", c.param("unit"));
        return posted(str(log, "LogID"));
    }

    private String workLogSet(StubServer.Call c) {
        LocalDateTime start = LocalDateTime.parse(c.param("dtStart")), end = LocalDateTime.parse(c.param("dtEnd"));
        if (end.isBefore(start)) throw new IllegalArgumentException("END_BEFORE_START");
        JsonObject log;
        if (c.param("logId").isEmpty()) {
            order(c.param("orderId"));
            log = record("LogID", "WL");
            log.addProperty("OrderID", c.param("orderId"));
            job.getAsJsonArray("workLogs").add(log);
        } else {
            log = find(job.getAsJsonArray("workLogs"), "LogID", c.param("logId"));
        }
        log.addProperty("DtStart", start.format(TIME));
        log.addProperty("DtEnd", end.format(TIME));
        log.addProperty("Description", c.param("description"));
        log.addProperty("UserName", c.user.name);
        return posted(str(log, "LogID"));
    }

    // endregion

    // region FCC

    private String dashboard(String driverName) {
        JsonObject item = fcc.getAsJsonObject("vehicle").deepCopy();
        item.addProperty("DriverName", driverName);
        JsonArray orders = fcc.getAsJsonArray("orders");
        int done = 0;
        for (JsonElement o : orders) if (str(o.getAsJsonObject(), "Status").equals("DONE")) done++;
        item.addProperty("OrdersTotal", String.valueOf(orders.size()));
        item.addProperty("OrdersDone", String.valueOf(done));
        if (fcc.has("obstacle")) item.add("Obstacle", fcc.get("obstacle"));
        return data(item);
    }

    private String fccOrderList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : fcc.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject().deepCopy();
            JsonArray tasks = order.remove("Task").getAsJsonArray();
            int done = 0;
            for (JsonElement t : tasks) if (str(t.getAsJsonObject(), "Status").equals("DONE")) done++;
            order.addProperty("TasksTotal", String.valueOf(tasks.size()));
            order.addProperty("TasksDone", String.valueOf(done));
            out.add(order);
        }
        return data(wrap("Order", out));
    }

    private JsonObject fccOrder(String orderId) {
        return find(fcc.getAsJsonArray("orders"), "OrderID", orderId);
    }

    private JsonObject task(StubServer.Call c) {
        return find(fccOrder(c.param("orderId")).getAsJsonArray("Task"), "TaskID", c.param("taskId"));
    }

    private JsonObject container(StubServer.Call c) {
        JsonObject task = task(c);
        if (!str(task, "ContainerID").equals(c.param("containerId"))) throw new IllegalArgumentException("WRONG_CONTAINER " + c.param("containerId"));
        return task;
    }

    private String taskAction(StubServer.Call c) {
        JsonObject order = fccOrder(c.param("orderId")), task = task(c);
        switch (c.param("action")) {
            case "START":
                task.addProperty("Status", "STARTED");
                order.addProperty("Status", "IN_PROGRESS");
                break;
            case "FINISH":
                task.addProperty("Status", "DONE");
                boolean all = true;
                for (JsonElement t : order.getAsJsonArray("Task")) all &= str(t.getAsJsonObject(), "Status").equals("DONE");
                if (all) order.addProperty("Status", "DONE");
                break;
            default:
                throw new IllegalArgumentException("UNKNOWN_ACTION " + c.param("action"));
        }
        return posted(c.param("taskId"));
    }

    private String taskObstacle(StubServer.Call c) {
        if (fcc.has("obstacle")) throw new IllegalArgumentException("OBSTACLE_RUNNING " + str(fcc.getAsJsonObject("obstacle"), "ObstacleID"));
        find(fcc.getAsJsonArray("reasons"), "ReasonID", c.param("reasonId"));
        JsonObject task = task(c);
        task.addProperty("Status", "OBSTACLE");
        task.addProperty("ObstacleReasonID", c.param("reasonId"));
        JsonObject obstacle = record("ObstacleID", "OB");
        obstacle.addProperty("OrderID", c.param("orderId"));
        obstacle.addProperty("TaskID", c.param("taskId"));
        obstacle.addProperty("ReasonID", c.param("reasonId"));
        obstacle.addProperty("Comment", c.param("comment"));
        obstacle.addProperty("DtStart", LocalDateTime.now().format(TIME));
        fcc.add("obstacle", obstacle);
        return posted(str(obstacle, "ObstacleID"));
    }

    private String endObstacle(String obstacleId) {
        JsonObject obstacle = fcc.has("obstacle") ? fcc.getAsJsonObject("obstacle") : null;
        if (obstacle == null || !str(obstacle, "ObstacleID").equals(obstacleId)) throw new IllegalArgumentException("NO_SUCH_OBSTACLE " + obstacleId);
        find(fccOrder(str(obstacle, "OrderID")).getAsJsonArray("Task"), "TaskID", str(obstacle, "TaskID")).addProperty("Status", "STARTED");
        fcc.remove("obstacle");
        return posted(obstacleId);
    }

    // endregion

    // region map

    private JsonObject vehicle(String vehicleId) {
        return find(map.getAsJsonArray("vehicles"), "VehicleID", vehicleId);
    }

    private List<JsonObject> track(String vehicleId) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement track = map.getAsJsonObject("tracks").get(vehicleId);
        if (track != null) for (JsonElement p : track.getAsJsonArray()) out.add(p.getAsJsonObject());
        return out;
    }

    /** The vehicle with its last position (Lat, Lng, Speed, DtPosition). */
    private JsonObject withPosition(JsonObject vehicle) {
        JsonObject out = vehicle.deepCopy();
        List<JsonObject> track = track(str(vehicle, "VehicleID"));
        if (!track.isEmpty()) for (Map.Entry<String, JsonElement> e : track.get(track.size() - 1).entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    private JsonArray vehicles(String groupId) {
        JsonArray out = new JsonArray();
        for (JsonElement v : map.getAsJsonArray("vehicles")) {
            JsonObject full = withPosition(v.getAsJsonObject()), item = new JsonObject();
            if (!groupId.isEmpty() && !str(full, "GroupID").equals(groupId)) continue;
            for (String key : new String[]{"VehicleID", "VehicleDesc", "GroupID", "Lat", "Lng", "Speed", "DtPosition"}) item.add(key, full.get(key));
            out.add(item);
        }
        return out;
    }

    private JsonArray history(String vehicleId, LocalDateTime from, LocalDateTime to) {
        vehicle(vehicleId);
        JsonArray out = new JsonArray();
        for (JsonObject p : track(vehicleId)) {
            LocalDateTime t = LocalDateTime.parse(str(p, "DtPosition"));
            if (!t.isBefore(from) && !t.isAfter(to)) out.add(p);
        }
        return out;
    }

    /** Distance (km, along the track), driving minutes and stops of a vehicle on one day. */
    private JsonObject travelData(String vehicleId, LocalDate date) {
        JsonArray points = history(vehicleId, date.atStartOfDay(), date.atTime(LocalTime.MAX));
        double km = 0;
        long minutes = 0;
        int stops = 0;
        for (int i = 1; i < points.size(); i++) {
            JsonObject a = points.get(i - 1).getAsJsonObject(), b = points.get(i).getAsJsonObject();
            double lat1 = Math.toRadians(a.get("Lat").getAsDouble()), lat2 = Math.toRadians(b.get("Lat").getAsDouble());
            double dLng = Math.toRadians(b.get("Lng").getAsDouble() - a.get("Lng").getAsDouble());
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            km += 2 * 6371 * Math.asin(Math.sqrt(h));
            if (a.get("Speed").getAsDouble() > 0) {
                minutes += Duration.between(LocalDateTime.parse(str(a, "DtPosition")), LocalDateTime.parse(str(b, "DtPosition"))).toMinutes();
                if (b.get("Speed").getAsDouble() == 0) stops++;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("VehicleID", vehicleId);
        item.addProperty("Date", date.toString());
        item.addProperty("DistanceKm", String.format(Locale.ROOT, "%.1f", km));
        item.addProperty("DrivingMinutes", String.valueOf(minutes));
        item.addProperty("StopCount", String.valueOf(stops));
        return item;
    }

    private static JsonArray choices(JsonArray from, String idKey, String descKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            JsonObject choice = new JsonObject();
            choice.addProperty("ID", str(e.getAsJsonObject(), idKey));
            choice.addProperty("Desc", str(e.getAsJsonObject(), descKey));
            out.add(choice);
        }
        return out;
    }

    private LocalDate day(String date) {
        return date.isEmpty() ? today : LocalDate.parse(date);
    }

    private List<String> tripLines(String vehicleId, LocalDate date) {
        List<String> lines = new ArrayList<>();
        for (JsonElement e : map.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (!vehicleId.isEmpty() && !str(v, "VehicleID").equals(vehicleId)) continue;
            JsonObject t = travelData(str(v, "VehicleID"), date);
            lines.add(str(v, "PlateNo") + "   " + str(t, "DistanceKm") + " km   " + str(t, "DrivingMinutes") + " min driving   "
                    + str(t, "StopCount") + " stops");
        }
        return lines;
    }

    private List<String> positionLines(String groupId) {
        List<String> lines = new ArrayList<>();
        for (JsonElement e : vehicles(groupId)) {
            JsonObject v = e.getAsJsonObject();
            lines.add(str(v, "VehicleDesc") + "   " + str(v, "Lat") + ", " + str(v, "Lng") + "   " + str(v, "DtPosition"));
        }
        return lines;
    }

    /** A report as a one-page PDF: {"data":{"item":{"FileName":"<alias>.pdf","FileData":"<base64>"}}}. */
    private static String report(StubServer.Call c, String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td (").append(pdfText(title)).append(") Tj /F1 10 Tf");
        for (String line : lines) text.append(" 0 -20 Td (").append(pdfText(line)).append(") Tj");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        JsonObject item = new JsonObject();
        item.addProperty("FileName", c.request.get("alias").getAsString() + ".pdf");
        item.addProperty("FileData", Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)));
        return data(item);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    // endregion

    // region JSON helpers

    private static String data(JsonElement item) {
        JsonObject inner = new JsonObject();
        inner.add("item", item);
        JsonObject outer = new JsonObject();
        outer.add("data", inner);
        return ChatBackend.GSON.toJson(outer);
    }

    private static String posted(String id) {
        JsonObject item = new JsonObject();
        item.addProperty("result", "1");
        item.addProperty("ID", id);
        return data(item);
    }

    private static JsonObject wrap(String key, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(key, list);
        return o;
    }

    private JsonObject record(String idKey, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, prefix + nextId++);
        return o;
    }

    private static JsonArray byOrder(JsonArray list, String orderId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (str(e.getAsJsonObject(), "OrderID").equals(orderId)) out.add(e);
        return out;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        throw new IllegalArgumentException("NOT_FOUND " + key + "=" + value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> strings(JsonArray list) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list) out.add(e.getAsString());
        return out;
    }

    private static String number(String value) {
        try {
            Double.parseDouble(value);
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("NOT_A_NUMBER " + value);
        }
    }

    // endregion
}
