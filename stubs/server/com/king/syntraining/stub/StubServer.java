/*
 * Stand-in for the app's own server, which can't be had here: a small working HTTP server on
 * 127.0.0.1 with in-memory state, written from what the app sends and reads.
 *   POST Handler.ashx        Form=<url-encoded JSON>, Pack.Function names the call; one-line answer
 *                            {"Success":true,"Data":...} or {"Success":false,"ErrorMsg":"..."}
 *   POST UploadHandler.ashx  multipart field file1: stores an image, answers {"Data":{"ID":...}}
 *   GET  GetMP4URL.ashx?q    the video stream address, wrapped in one character at each end
 *   GET  Book/<id>           {"json":"<book JSON text>"}: the address a book's QR code holds
 *   GET  Image/<id>, Apk/<id>.apk, Audio/..., Video/...   stored or shipped files (Range supported)
 * The SMS gateway is a plain stand-in: it prints each code, and lastCode(phone) gives it back.
 * Run alone: see README.md. The app is pointed at it with -Dsyntraining.server=<base()>.
 */
package com.king.syntraining.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    /** The sample book; {base} becomes this server's address. */
    static final String SAMPLE_BOOK = """
        {"BookID":1,"BookName":"七年级英语上册（示例）","QuestionsAnswer":[
        {"UnitID":1,"BookPageNumber":5,"PageSortNumber":1,"QuestionsType":"听力","QuestionsNumber":1,\
        "TestTips":"听对话，选择正确答案。","GrammarExplanation":"","Tapescripts":"W: What's your name?#@M: My name is Tom.",\
        "ContentValidity":"","Analysistypes":"","WhatStrategy":"先读题干，再听录音。","EntryAnalysis":"","Analysis":"",\
        "ReferenceAnswers":"B","RelatedQuestions":1,"ModelEssay":"","VideoAddress":"{base}Video/Play.aspx?id=1",\
        "AudioData":"{base}Audio/1.wav","QuestionIamge":""},
        {"UnitID":1,"BookPageNumber":5,"PageSortNumber":1,"QuestionsType":"听力","QuestionsNumber":2,\
        "TestTips":"听句子，选择正确的应答。","GrammarExplanation":"","Tapescripts":"Nice to meet you.",\
        "ContentValidity":"","Analysistypes":"","WhatStrategy":"","EntryAnalysis":"","Analysis":"",\
        "ReferenceAnswers":"A","RelatedQuestions":0,"ModelEssay":"","VideoAddress":"","AudioData":"","QuestionIamge":""},
        {"UnitID":2,"BookPageNumber":5,"PageSortNumber":2,"QuestionsType":"单项选择","QuestionsNumber":1,\
        "TestTips":"— ___ you Tom? — Yes, I am.","GrammarExplanation":"be动词的用法。","Tapescripts":"",\
        "ContentValidity":"","Analysistypes":"","WhatStrategy":"","EntryAnalysis":"","Analysis":"",\
        "ReferenceAnswers":"Are","RelatedQuestions":0,"ModelEssay":"","VideoAddress":"","AudioData":"","QuestionIamge":""},
        {"UnitID":2,"BookPageNumber":6,"PageSortNumber":1,"QuestionsType":"写作","QuestionsNumber":1,\
        "TestTips":"介绍你自己。","GrammarExplanation":"","Tapescripts":"","ContentValidity":"","Analysistypes":"",\
        "WhatStrategy":"","EntryAnalysis":"","Analysis":"","ReferenceAnswers":"略","RelatedQuestions":0,\
        "ModelEssay":"My name is Li Lei. I am twelve.","VideoAddress":"","AudioData":"","QuestionIamge":""}],
        "CorrectedItem":[{"Corrnumber":"1","QuestionsContext":"— What's your name?#@— ___ name is Tom.",\
        "answerA":"A. My","answerB":"B. I","answerC":"C. Me","answerD":"D. Mine","RightAnswers":"答案：A"}]}
        """;

    static class Account {
        String id, phone, nickName, image = "";
        long created = System.currentTimeMillis();
    }

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String version, versionId;
    private int nextId = 1;
    /** What the app has sent, for whoever drives it to read. */
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final Map<String, JSONObject> collections = new HashMap<>();
    public final List<String> quits = new ArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::serve);
        files.put("Audio/1.wav", silentWav());
        files.put("Video/sample.mp4", "placeholder video stream".getBytes(StandardCharsets.UTF_8));
        http.start();
    }

    /** Starts a server on the port (0: any free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("server stand-in at " + server.base()
                + "  (app: -Dsyntraining.server=" + server.base() + ")");
    }

    public String base() {
        return base;
    }

    public String bookAddress() {
        return base + "Book/1";
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code last sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Publishes an app version, which GetApplicationVersion offers to older apps; null withdraws it. */
    public synchronized void publish(String versionNumber, byte[] apk) {
        version = versionNumber;
        versionId = "syntraining_" + versionNumber;
        if (apk != null) {
            files.put("Apk/" + versionId + ".apk", apk);
        }
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized String nickName(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : a.nickName;
    }

    /** Gives the account an avatar, as an upload and UpdateUserInfo would. */
    public synchronized void setUserImage(String userId, byte[] image) {
        String id = "img" + nextId++;
        files.put("Image/" + id, image);
        accounts.get(userId).image = id;
    }

    public synchronized String userImage(String userId) {
        Account a = accounts.get(userId);
        return a == null ? null : a.image;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("Handler.ashx")) {
                reply(ex, 200, handler(new String(body, StandardCharsets.UTF_8)).toString());
            } else if (path.equals("UploadHandler.ashx")) {
                reply(ex, 200, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.endsWith("GetMP4URL.ashx")) {
                JSONObject answer = new JSONObject().put("Success", true)
                        .put("URL", base + "Video/sample.mp4?" + ex.getRequestURI().getRawQuery());
                reply(ex, 200, "(" + answer + ")");
            } else if (path.equals("Book/1")) {
                reply(ex, 200, new JSONObject().put("json", SAMPLE_BOOK.replace("{base}", base)).toString());
            } else {
                sendFile(ex, file(path));
            }
        } catch (JSONException e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    private synchronized JSONObject handler(String form) throws JSONException {
        String json = URLDecoder.decode(form.substring(form.indexOf('=') + 1), StandardCharsets.UTF_8);
        JSONObject pack = new JSONObject(new JSONObject(json).getString("Pack"));
        JSONObject data = new JSONObject(pack.getString("Data"));
        switch (pack.getString("Function")) {
        case "AppRegisterMessage": {
            String phone = data.getString("TelePhone");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS gateway stand-in: code " + code + " to " + phone);
            return ok("");
        }
        case "AddAccount": {
            String phone = data.getString("TelePhone");
            if (!data.optString("MessageCode").equals(codes.get(phone))) {
                return error("验证码错误");
            }
            codes.remove(phone);
            Account account = null;
            for (Account a : accounts.values()) {
                if (a.phone.equals(phone)) {
                    account = a;
                }
            }
            if (account == null) {
                account = new Account();
                account.id = String.valueOf(nextId++);
                account.phone = phone;
                account.nickName = "用户" + phone.substring(phone.length() - 4);
                accounts.put(account.id, account);
            }
            return ok(new JSONObject().put("UserID", account.id).put("NickName", account.nickName)
                    .put("UserImage", account.image.isEmpty() ? "" : base + "Image/" + account.image)
                    .put("CreatDate", "/Date(" + account.created + ")/"));
        }
        case "UpdateUserInfo": {
            Account account = accounts.get(data.optString("UserID"));
            if (account == null) {
                return error("用户不存在");
            }
            account.nickName = data.optString("NickName", account.nickName);
            account.image = data.optString("UserImage", account.image);
            return ok("");
        }
        case "QuitUserInfo":
            quits.add(data.optString("TelePhone"));
            return ok("");
        case "AddFeedback":
            feedbacks.add(data);
            return ok("");
        case "AddCollectionList":
            collections.put(data.optString("UserID") + "/" + data.optString("BookID") + "/"
                    + data.optString("QuestionsPageID"), data);
            return ok("");
        case "GetApplicationVersion":
            if (version == null || compareVersions(version, data.optString("VersionNumber")) <= 0) {
                return error("已是最新版本");
            }
            JSONObject row = new JSONObject().put("VersionNumber", version).put("ID", versionId)
                    .put("FileAddress", base + "Apk/" + versionId + ".apk")
                    .put("MD5", md5(files.get("Apk/" + versionId + ".apk")));
            return ok(new JSONObject().put("rows", new JSONArray().put(row)));
        default:
            return error("未知的Function");
        }
    }

    /** Stores the multipart part named file1 as an image. */
    private synchronized String upload(String contentType, byte[] body) throws JSONException {
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9))
                .getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file1\"");
        if (part < 0) {
            return error("没有文件").toString();
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1), start);
        String id = "img" + nextId++;
        files.put("Image/" + id, java.util.Arrays.copyOfRange(body, start, end));
        return new JSONObject().put("Success", true).put("Data", new JSONObject().put("ID", id)).toString();
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("Success", true).put("Data", data);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("Success", false).put("ErrorMsg", message);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One second of 8 kHz 8-bit mono silence. */
    private static byte[] silentWav() {
        int n = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(n).putInt(n).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }

    /** Sends a file, or from the byte a "Range: bytes=N-" header asks for (416 past its end). */
    private void sendFile(HttpExchange ex, byte[] file) throws IOException {
        if (file == null) {
            reply(ex, 404, "Not Found");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, file);
            return;
        }
        int from = Integer.parseInt(range.replaceAll("\\D", ""));
        if (from >= file.length) {
            reply(ex, 416, "Requested Range Not Satisfiable");
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        send(ex, 206, java.util.Arrays.copyOfRange(file, from, file.length));
    }

    private static void reply(HttpExchange ex, int status, String line) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, status, (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
