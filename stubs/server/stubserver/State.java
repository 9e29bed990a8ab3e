package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory data of the stand-in server: accounts, the tokens it issued, prescriptions, orders,
 * stores, favourites, one-time codes, deep links and app-info flags. Seeded with a small data set;
 * tests read and change it through the public members.
 */
public class State {

    public static class Account {
        public String email, password, firstName, lastName, patientId, phone, dateOfBirth;
        public boolean mfa, locked;
        public int failedLogins;
        public double balance = 125.50;
        public String clientName = "Specialty Health Plan";
        /** questionId to answer text of the security questions the user has set. */
        public final Map<Long, String> answers = new LinkedHashMap<>();
        public final List<String> enrolledDevices = new CopyOnWriteArrayList<>();

        public Account(String email, String password, String firstName, String lastName,
                       String patientId, String phone, String dateOfBirth, boolean mfa) {
            this.email = email; this.password = password; this.firstName = firstName;
            this.lastName = lastName; this.patientId = patientId; this.phone = phone;
            this.dateOfBirth = dateOfBirth; this.mfa = mfa;
        }
    }

    public static class Prescription {
        public String rxNumber, drugName, dosageForm, drugStrength, fillStatus, rxStatus,
                uiDisplaySection, issueDate, expirationDate, lastFilledDate,
                prescriberFirstName, prescriberLastName, prescriberPhone;
        public int availableRefills, daysSupply;
        /** Set once an order holds this prescription. */
        public Order order;

        public Prescription(String rxNumber, String drugName, String dosageForm, String drugStrength,
                            int availableRefills, int daysSupply, String uiDisplaySection, String fillStatus) {
            this.rxNumber = rxNumber; this.drugName = drugName; this.dosageForm = dosageForm;
            this.drugStrength = drugStrength; this.availableRefills = availableRefills;
            this.daysSupply = daysSupply; this.uiDisplaySection = uiDisplaySection;
            this.fillStatus = fillStatus; this.rxStatus = "Active";
            this.issueDate = "2026-09-01"; this.expirationDate = "2027-09-01"; this.lastFilledDate = "2026-11-20";
            this.prescriberFirstName = "Ana"; this.prescriberLastName = "Ruiz"; this.prescriberPhone = "5551230000";
        }
    }

    public static class Order {
        public final String number, patientId;
        public final List<String> rxNumbers;
        /** Store number for a pick-up, null for a home delivery. */
        public final String storeNumber;
        public final String city, state, zip;
        /** As sent: the insurance provider and the (first) physician's name. */
        public String insurer, physician;

        public Order(String number, String patientId, List<String> rxNumbers, String storeNumber,
                     String city, String state, String zip) {
            this.number = number; this.patientId = patientId; this.rxNumbers = rxNumbers;
            this.storeNumber = storeNumber; this.city = city; this.state = state; this.zip = zip;
        }
    }

    public static class Store {
        public final String number, address, city, state, zip, county, phone;
        public final double latitude, longitude;

        public Store(String number, String address, String city, String state, String zip,
                     String county, String phone, double latitude, double longitude) {
            this.number = number; this.address = address; this.city = city; this.state = state;
            this.zip = zip; this.county = county; this.phone = phone;
            this.latitude = latitude; this.longitude = longitude;
        }
    }

    public static class Favourite {
        public final String storeNumber;
        public String name;
        public boolean isDefault;

        public Favourite(String storeNumber, String name, boolean isDefault) {
            this.storeNumber = storeNumber; this.name = name; this.isDefault = isDefault;
        }
    }

    /** A one-time code sent for an MFA session key. */
    public static class Otp {
        public final String sessionKey, email;
        public String code, channel;
        public int generated, attempts;

        Otp(String sessionKey, String email) { this.sessionKey = sessionKey; this.email = email; }
    }

    public static class DeepLink {
        public final String messageId, campaignName, channel;

        public DeepLink(String messageId, String campaignName, String channel) {
            this.messageId = messageId; this.campaignName = campaignName; this.channel = channel;
        }
    }

    /** A message an agent sends to the user, for the chat endpoints. */
    public static class AgentMessage {
        public final String conversationId, text;
        public final long time = System.currentTimeMillis();

        AgentMessage(String conversationId, String text) { this.conversationId = conversationId; this.text = text; }
    }

    /** A chat campaign and its engagement, offered at one entry point. */
    public static class Engagement {
        public final String campaignId, engagementId, contextId;
        public String status;

        public Engagement(String campaignId, String engagementId, String contextId, String status) {
            this.campaignId = campaignId;
            this.engagementId = engagementId;
            this.contextId = contextId;
            this.status = status;
        }
    }

    /** A registration the demographic form began: its current quiz and how it went. */
    public static class Registration {
        public final String email, appRefNumber, referenceId;
        public String questionSetId, scoreToken;
        /** As the demographic form sent them; the account step's account takes them. */
        public String firstName, lastName, dateOfBirth, phone;
        /** questionId to the right choiceId of the current quiz. */
        public final Map<String, String> rightChoices = new ConcurrentHashMap<>();
        public boolean scorePassed, verified;
        public int failedQuizzes;

        Registration(String email, String appRefNumber, String referenceId) {
            this.email = email; this.appRefNumber = appRefNumber; this.referenceId = referenceId;
        }
    }

    public static final int MAX_QUIZ_FAILURES = 3;
    public static final int MAX_OTP_ATTEMPTS = 3;
    public static final int MAX_LOGIN_FAILURES = 3;
    public static final Map<Long, String> QUESTIONS = new LinkedHashMap<>();
    static {
        QUESTIONS.put(1L, "What was the name of your first pet?");
        QUESTIONS.put(2L, "In what city were you born?");
        QUESTIONS.put(3L, "What is your favorite food?");
        QUESTIONS.put(4L, "What was the make of your first car?");
    }

    private final SecureRandom random = new SecureRandom();
    private int orderSeq = 7000100;

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** access token to e-mail of its account. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** secure-chat token (from trustedAuthenticate) to e-mail. */
    final Map<String, String> trustedTokens = new ConcurrentHashMap<>();
    final Map<String, Otp> otps = new ConcurrentHashMap<>();
    /** unlock-flow token (from unlockUserChallengeQuestions) to e-mail, and those whose answers passed. */
    final Map<String, String> unlockTokens = new ConcurrentHashMap<>();
    final java.util.Set<String> verifiedUnlockTokens = ConcurrentHashMap.newKeySet();
    /** MFA token (from a validated code) to e-mail; spent by the next step. */
    final Map<String, String> mfaTokens = new ConcurrentHashMap<>();
    /** client state key (from a validated reset/unlock MFA token) to e-mail. */
    final Map<String, String> clientStateKeys = new ConcurrentHashMap<>();
    final Map<String, List<Prescription>> prescriptions = new ConcurrentHashMap<>();
    final List<Order> orders = new CopyOnWriteArrayList<>();
    final List<Store> stores = new CopyOnWriteArrayList<>();
    final Map<String, Map<String, Favourite>> favourites = new ConcurrentHashMap<>();
    final Map<String, DeepLink> deepLinks = new ConcurrentHashMap<>();
    final Map<String, String> flags = new ConcurrentHashMap<>();
    /** The released app the app-info service announces: version, upgrade type and messages, schedule. */
    final Map<String, String> release = new ConcurrentHashMap<>();
    final List<AgentMessage> agentMessages = new CopyOnWriteArrayList<>();
    /** chat engagement by entry point. */
    final Map<String, Engagement> engagements = new ConcurrentHashMap<>();
    /** monitoring session by consumer id ("" for an anonymous consumer): {sessionId, visitorId}. */
    final Map<String, String[]> monitoringSessions = new ConcurrentHashMap<>();
    /** registrations by e-mail (lower case). */
    final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    /** Messaging: the consumer (JWT subject) of each token the IDP stand-in issued. */
    public final Map<String, String> chatConsumers = new ConcurrentHashMap<>();
    /** Messaging: when set, the IDP stand-in refuses every authentication (401). */
    public volatile boolean chatIdpRefuses;
    /** Messaging: when set, the chat token request is refused (401), as for a session the server ended. */
    public volatile boolean chatTokenRefused;
    /** Messaging: when set, the socket refuses every new conversation (400). */
    public volatile boolean chatRefusesConversations;
    /** Messaging: the open consumer sockets, the socket requests by type, conversations (id -> state) and published messages (dialog, consumer, text). */
    public final List<Object> chatSockets = new CopyOnWriteArrayList<>();
    public final List<String> chatRequests = new CopyOnWriteArrayList<>();
    public final Map<String, String> chatConversations = new ConcurrentHashMap<>();
    public final List<String[]> chatMessages = new CopyOnWriteArrayList<>();
    /** Messaging: how long (ms) the socket holds its answer to a new conversation, as a slow back end does. */
    public volatile long chatConversationDelay;
    /** Messaging: how long (ms) the message history holds its list of conversations. */
    public volatile long chatHistoryDelay;
    /** Messaging: the sequences of the messages that the consumer reported READ. */
    public final Set<Integer> chatReadByConsumer = ConcurrentHashMap.newKeySet();
    /** Messaging: the chat states (ACTIVE, BACKGROUND, ...) that the consumer published. */
    public final List<String> chatStates = new CopyOnWriteArrayList<>();

    /** Messaging: every consumer's socket is lost (closed without a close frame). */
    public void dropChatSockets() throws java.io.IOException {
        for (Object socket : chatSockets) ((Front.Socket2) socket).drop();
    }

    State() {
        Account jane = addAccount(new Account("jane@example.com", "Passw0rd!", "Jane", "Doe",
                "100200300", "5551112222", "1980-04-12", false));
        jane.answers.put(1L, "rex");
        jane.answers.put(3L, "pizza");
        Account mark = addAccount(new Account("mark@example.com", "Secret#123", "Mark", "Lee",
                "100200400", "5553334444", "1975-10-30", true));
        mark.answers.put(2L, "boston");
        Account lockedOut = addAccount(new Account("locked@example.com", "Locked#123", "Lucy", "Park",
                "100200500", "5556667777", "1990-01-05", false));
        lockedOut.locked = true;
        lockedOut.answers.put(4L, "civic");

        prescriptions.put(jane.patientId, new CopyOnWriteArrayList<>(List.of(
                new Prescription("4512001", "Humira", "Pen Kit", "40 mg/0.4 ml", 3, 28, "Ready for Refill", "Picked-up"),
                new Prescription("4512002", "Enbrel", "Syringe", "50 mg/ml", 0, 28, "Not Ready for Refill", "Shipped"))));
        prescriptions.put(mark.patientId, new CopyOnWriteArrayList<>(List.of(
                new Prescription("4513001", "Stelara", "Syringe", "45 mg/0.5 ml", 2, 84, "Ready for Refill", "Picked-up"))));

        stores.add(new Store("2001", "100 Main St", "Boston", "MA", "02108", "Suffolk", "6175550101", 42.3588, -71.0578));
        stores.add(new Store("2002", "250 Boylston St", "Boston", "MA", "02116", "Suffolk", "6175550102", 42.3519, -71.0712));
        stores.add(new Store("2003", "12 Mass Ave", "Cambridge", "MA", "02139", "Middlesex", "6175550103", 42.3656, -71.1040));
        stores.add(new Store("2004", "5 Elm St", "Worcester", "MA", "01608", "Worcester", "5085550104", 42.2626, -71.8023));
        stores.add(new Store("3001", "77 Broadway", "New York", "NY", "10006", "New York", "2125550105", 40.7081, -74.0122));

        addFavourite(jane.patientId, "2001", "Home store", true);
        deepLinks.put("XIDREFILL1", new DeepLink("MSG-1001", "refill_reminder", "EMAIL"));
        deepLinks.put("XIDORDER2", new DeepLink("MSG-1002", "order_status", "SMS"));

        engagements.put("speciality_mobile_entry_point", new Engagement("3201", "4401", "ctx-specialty", "active"));

        flags.put("showTargetStore", "false");
        flags.put("enableLocalytics", "false");
        flags.put("enableSensitiveCipherData", "false");
        flags.put("showNewViewOrder", "true");
        flags.put("showNewStoreLocator", "true");
        flags.put("enableFirstFillIndicator", "true");
        flags.put("logging", "false");

        release.put("appVersion", "282");
        release.put("type", "OPTIONAL");
        release.put("messageTitle", "Update available");
        release.put("messageContent", "A new version of the app is available.");
        release.put("location", "https://localhost/app");
        release.put("scheduleMessage", "");
        release.put("scheduleEnabled", "false");
    }

    // ---- public API for tests ----

    public Map<String, Account> accounts() { return accounts; }

    public Account addAccount(Account account) {
        accounts.put(account.email.toLowerCase(), account);
        prescriptions.putIfAbsent(account.patientId, new CopyOnWriteArrayList<>());
        return account;
    }

    public Registration registration(String email) { return email == null ? null : registrations.get(email.toLowerCase()); }

    public Account account(String email) { return email == null ? null : accounts.get(email.toLowerCase()); }

    public List<Order> orders() { return orders; }

    public List<Store> stores() { return stores; }

    public Map<String, List<Prescription>> prescriptions() { return prescriptions; }

    public Map<String, Favourite> favourites(String patientId) {
        return favourites.computeIfAbsent(patientId, k -> new LinkedHashMap<>());
    }

    public Map<String, DeepLink> deepLinks() { return deepLinks; }

    /** The app-info service's release: appVersion, type (MANDATORY/OPTIONAL), messageTitle,
     * messageContent, location, scheduleMessage, scheduleEnabled. */
    public Map<String, String> release() { return release; }

    /** App-info attributes (additionalAttribute) such as showNewStoreLocator, as strings. */
    public Map<String, String> flags() { return flags; }

    /** The code last generated for the session key, or null. */
    public String lastOtpFor(String sessionKey) {
        Otp otp = otps.get(sessionKey);
        return otp == null ? null : otp.code;
    }

    public Otp otp(String sessionKey) { return otps.get(sessionKey); }

    /** The account an access token was issued to, or null once it is retired or unknown. */
    public Account accountForToken(String token) {
        return token == null ? null : account(tokens.get(token));
    }

    /** Queues a message from an agent; the chat endpoints hand it to the app. */
    public void postAgentMessage(String conversationId, String text) {
        agentMessages.add(new AgentMessage(conversationId, text));
    }

    public List<AgentMessage> agentMessages() { return agentMessages; }

    /** Chat engagements by entry point; remove one to take chat away from that entry point. */
    public Map<String, Engagement> engagements() { return engagements; }

    // ---- used by the server ----

    synchronized Favourite addFavourite(String patientId, String storeNumber, String name, boolean isDefault) {
        Map<String, Favourite> map = favourites(patientId);
        if (isDefault) map.values().forEach(f -> f.isDefault = false);
        Favourite f = new Favourite(storeNumber, name, isDefault);
        map.put(storeNumber, f);
        return f;
    }

    Store store(String number) {
        for (Store s : stores) if (s.number.equals(number)) return s;
        return null;
    }

    String newKey() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String issueToken(Account a) {
        String token = newKey();
        tokens.put(token, a.email.toLowerCase());
        return token;
    }

    public Otp newOtpSession(Account a) {
        Otp otp = new Otp(newKey(), a.email.toLowerCase());
        otps.put(otp.sessionKey, otp);
        return otp;
    }

    String newCode() { return String.format("%06d", random.nextInt(1_000_000)); }

    synchronized String nextOrderNumber() { return String.valueOf(++orderSeq); }

    List<Prescription> prescriptionsOf(Account a) {
        return prescriptions.computeIfAbsent(a.patientId, k -> new CopyOnWriteArrayList<>());
    }

    static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "*****" + email.substring(at);
    }

    static String maskPhone(String phone) {
        return phone.length() < 4 ? phone : "******" + phone.substring(phone.length() - 4);
    }

    /**
     * The app's config components (featureUpgradeInfo), each a web page of this server (method 2):
     * component name to page path under /web/. Remove one to take its web flow away; without
     * personlizeRefill the refill entries open the app's own prescriptions screen.
     */
    final Map<String, String> components = new ConcurrentHashMap<>(Map.of(
            "MakePayment", "payments", "personlizeOrder", "orders",
            "GuestRefill", "guest-refill", "StoreLocator", "store-locator",
            "secureMessaging", "secure-messaging", "securechat", "secure-chat"));

    public Map<String, String> components() { return components; }

    /** The messaging file store: the files uploaded to it by path, and the signature issued for each path. */
    public final Map<String, byte[]> chatFiles = new ConcurrentHashMap<>();
    final Map<String, String> chatFileSignatures = new ConcurrentHashMap<>();
    /** When set, the socket refuses to generate upload URLs. */
    public volatile boolean chatRefusesUploads;
    /** Messaging: the agents' profiles by agent id (nickname, avatar URL); agent-1 answers the consumer. */
    public final Map<String, String[]> chatAgents = new ConcurrentHashMap<>(Map.of(
            "agent-1", new String[] {"Dana", ""}));
    /** Messaging: the consumers taking part in each conversation (consumer ids, the IDP tokens' subjects). */
    public final Map<String, List<String>> chatParticipants = new ConcurrentHashMap<>();
}
