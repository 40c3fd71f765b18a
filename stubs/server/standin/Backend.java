/*
 * Part of the stand-in servers (stubs/): stands in for the app's own back-end at backend.example.
 * It stores accounts, devices, cases and alerts in memory (seeded with other accounts' cases from
 * stubs/data/backend.tsv) and answers each JSON request from what it stored.
 */
package standin;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds all state in memory, so reset() and each new instance drop whatever the app sent and go
 * back to the seed file. handle() and reset() share the object's lock, so a request never sees a
 * half-reloaded state. Account ids count up from 1 in the order a login name is first seen, so
 * seeded accounts take the first ids.
 */
final class Backend {
    private final Path dataDir;
    private final String outbox;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> accountIds = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> devices = new LinkedHashMap<>();
    /** account id -> receipt number -> case (with its caseAlertList) */
    private final Map<Integer, Map<String, Map<String, Object>>> cases = new LinkedHashMap<>();

    Backend(Path dataDir, String outbox) throws IOException {
        this.dataDir = dataDir;
        this.outbox = outbox;
        reset();
    }

    synchronized void reset() throws IOException {
        accountIds.clear();
        devices.clear();
        cases.clear();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String line : Files.readAllLines(dataDir.resolve("backend.tsv"))) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            Map<String, Object> uscisCase = new LinkedHashMap<>();
            uscisCase.put("caseNumber", f[1]);
            uscisCase.put("caseType", f[2]);
            uscisCase.put("caseSubType", f[3]);
            uscisCase.put("passportCountry", f[4]);
            uscisCase.put("caseStatus", f[5]);
            try {
                uscisCase.put("dateApplied", day.parse(f[6]).getTime());
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            uscisCase.put("caseAlertList", new ArrayList<>());
            casesOf(account(f[0])).put(f[1], uscisCase);
        }
    }

    private int account(String uniqueLoginName) {
        Integer id = accountIds.get(uniqueLoginName);
        if (id == null) {
            id = accountIds.size() + 1;
            accountIds.put(uniqueLoginName, id);
        }
        return id;
    }

    private Map<String, Map<String, Object>> casesOf(int accountId) {
        return cases.computeIfAbsent(accountId, k -> new LinkedHashMap<>());
    }

    /** Answers a request to one of the back-end's paths; null for a path it does not serve. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> handle(String path, String body) throws IOException {
        Map<String, Object> request = body == null || body.isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(body);
        Map<String, Object> header = request.get("uscisHeader") instanceof Map ? (Map<String, Object>) request.get("uscisHeader") : new LinkedHashMap<>();
        // A request without a uscisHeader or a numeric userRemoteId gets account -1. That account
        // holds no cases, so the case paths answer with success false.
        int accountId = number(header.get("userRemoteId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        switch (path) {
            case "/uscis/account/new": {
                Map<String, Object> user = (Map<String, Object>) request.get("userAccount");
                Map<String, Object> device = (Map<String, Object>) request.get("device");
                int id = account(String.valueOf(user.get("uniqueLoginName")));
                // A device identifier seen before keeps its id; a new one gets the device count
                // plus one, so ids run 1, 2, 3.
                int deviceId = deviceId(String.valueOf(device.get("deviceIdentifier")));
                device.put("id", deviceId);
                device.put("accountId", id);
                devices.put(deviceId, device);
                putCases(id, (List<Object>) request.get("uscisCaseList"));
                reply.put("remoteDeviceId", deviceId);
                reply.put("remoteAccountId", id);
                reply.put("uscisCaseList", new ArrayList<>(casesOf(id).values()));
                return reply;
            }
            case "/uscis/cases/new":
            case "/uscis/cases/update":
                if (!cases.containsKey(accountId)) return failure();
                putCases(accountId, (List<Object>) request.get("uscisCaseList"));
                return reply;
            case "/uscis/cases/delete":
                if (!cases.containsKey(accountId)) return failure();
                for (Object c : (List<Object>) request.get("uscisCaseList")) {
                    casesOf(accountId).remove(((Map<String, Object>) c).get("caseNumber"));
                }
                return reply;
            case "/uscis/alerts/new":
                // each alert joins the stored case it names
                for (Object a : (List<Object>) request.get("caseAlertList")) {
                    Map<String, Object> stored = casesOf(accountId).get(((Map<String, Object>) a).get("caseNumber"));
                    if (stored == null) return failure();
                    ((List<Object>) stored.computeIfAbsent("caseAlertList", k -> new ArrayList<>())).add(a);
                }
                return reply;
            case "/uscis/device/pushkey": {
                Map<String, Object> device = devices.get(number(header.get("deviceRemoteId")));
                if (device == null) return failure();
                device.put("pushRegistrationKey", request.get("pushKey"));
                device.put("securityToken", request.get("newSecurityToken"));
                return reply;
            }
            case "/uscis/email/verify": {
                // No mail leaves the machine: the code is appended to the outbox file, where a
                // test can read it, and is also returned in the reply.
                int code = 10000 + random.nextInt(90000);
                String email = String.valueOf(request.get("userEmailId"));
                try (PrintWriter out = new PrintWriter(new FileWriter(outbox, true))) {
                    out.println("To: " + email);
                    out.println("Subject: Your verification code");
                    out.println("Code: " + code);
                    out.println();
                }
                reply.put("verficationCode", code);
                reply.put("verficationSignature", Integer.toHexString((email + code).hashCode()));
                return reply;
            }
            case "/uscis/cases/similar":
                return similar(request, accountId, reply);
            case "/uscis/device/sample":
                if (devices.isEmpty()) return failure();
                return new LinkedHashMap<>(devices.values().iterator().next());
            default:
                return null;
        }
    }

    private int deviceId(String deviceIdentifier) {
        for (Map<String, Object> device : devices.values()) {
            if (deviceIdentifier.equals(device.get("deviceIdentifier"))) {
                return number(device.get("id"));
            }
        }
        return devices.size() + 1;
    }

    @SuppressWarnings("unchecked")
    private void putCases(int accountId, List<Object> list) {
        if (list == null) return;
        for (Object c : list) {
            Map<String, Object> uscisCase = (Map<String, Object>) c;
            casesOf(accountId).put(String.valueOf(uscisCase.get("caseNumber")), uscisCase);
        }
    }

    /**
     * Other accounts' cases of the same type and sub-type, from the same passport country when
     * there are any (else from all countries, with otherCountries true), grouped by status with
     * their count and latest date applied.
     */
    private Map<String, Object> similar(Map<String, Object> request, int accountId, Map<String, Object> reply) {
        List<Map<String, Object>> sameType = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Map<String, Object>>> account : cases.entrySet()) {
            if (account.getKey() == accountId) continue;
            for (Map<String, Object> c : account.getValue().values()) {
                if (String.valueOf(c.get("caseType")).equals(request.get("caseType"))
                        && String.valueOf(c.get("caseSubType")).equals(request.get("caseSubType"))
                        && !String.valueOf(c.get("caseNumber")).equals(request.get("caseNumber"))) {
                    sameType.add(c);
                }
            }
        }
        List<Map<String, Object>> sameCountry = new ArrayList<>();
        for (Map<String, Object> c : sameType) {
            if (String.valueOf(c.get("passportCountry")).equals(request.get("passportCountry"))) sameCountry.add(c);
        }
        boolean otherCountries = sameCountry.isEmpty();
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> c : otherCountries ? sameType : sameCountry) {
            Map<String, Object> group = groups.computeIfAbsent(String.valueOf(c.get("caseStatus")), status -> {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("caseStatus", status);
                g.put("totalCount", 0);
                g.put("dateApplied", 0L);
                return g;
            });
            group.put("totalCount", number(group.get("totalCount")) + 1);
            group.put("dateApplied", Math.max(((Number) group.get("dateApplied")).longValue(), ((Number) c.getOrDefault("dateApplied", 0L)).longValue()));
        }
        reply.put("similarCaseList", new ArrayList<>(groups.values()));
        reply.put("otherCountries", otherCountries);
        return reply;
    }

    private static Map<String, Object> failure() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", false);
        return reply;
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }
}
