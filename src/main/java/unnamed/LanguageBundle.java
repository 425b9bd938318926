/*
 * Pairs a fixed list of key names with short codes, and loads, completes, stores and caches
 * message parameters for each language. loadLanguage is the entry point for parameters. It maps
 * "*" to "en" and checks the section cache; on a miss it calls loadConfig, which reads the store,
 * fills gaps from the ResourceLoader defaults and writes changes back through storeConfig. The
 * loaded parameters then pass through toLocal, are cloned and go into the section cache under the
 * section and language. The store and section cache are reached only through the inherited
 * getStore and getSectionCache accessors, so the logger is the only state this class declares.
 */
package unnamed;

import com.topcmm.core.util.LogEvent;
import com.topcmm.core.util.LogHub;
import com.topcmm.core.util.LogSource;
import com.topcmm.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Maps language key names to short two-character codes. It also loads per-language message
 * parameters through the store and section cache obtained from ContextHolder.
 */
public class LanguageBundle extends ContextHolder
{
 /**
  * Used only as the LogSource when loadLanguage reports a failure; being static, one logger serves
  * every instance.
  */
 private static final Logger logger = Logger.getLogger(LanguageBundle.class);

 /**
  * The access control goes to ContextHolder unchanged; nothing else is set up here, so the
  * mappings, store and section cache come entirely from the superclass.
  */
 public LanguageBundle(BaseAccessControl accessControl)
 {
   super(accessControl);
 }

 /**
  * Fills the inherited mappings with 567 put calls, each pairing a key name with a two-character
  * code. The codes follow a fixed sequence. First comes a letter and a digit, a0 to a9, then b0
  * and so on up to z9, which gives 260 codes. After that come two letters, aa to az, ba to bz and
  * on to lu, which gives 307 more. Because of this sequence no two lines share a code. The method
  * is final, so a subclass cannot replace the table.
  */
 @Override
 protected final void initMappings()
  {
     // First code of the letter-digit run, where position alone fixes the code. The 12th put is
     // index 11, giving letter index 11 / 10 = 1, which is b, and digit 11 % 10 = 1, so
     // LANG_USER_STATUS below gets b1.
     this.getMappings().put("LANG_OK", "a0");
     this.getMappings().put("LANG_ADD", "a1");
     this.getMappings().put("LANG_SUBMIT", "a2");
     this.getMappings().put("LANG_CANCEL", "a3");
     this.getMappings().put("LANG_ERROR", "a4");
     this.getMappings().put("LANG_SAVE", "a5");
     this.getMappings().put("LANG_APPLY", "a6");
     this.getMappings().put("LANG_BLOCK", "a7");
     this.getMappings().put("LANG_USERNAME", "a8");
     // a9 ends the first letter; the next code rolls over to b0 instead of a10, so every code in
     // this run stays exactly two characters.
     this.getMappings().put("LANG_NICKNAME", "a9");
     this.getMappings().put("LANG_PASSWORD", "b0");
     this.getMappings().put("LANG_USER_STATUS", "b1");
     this.getMappings().put("LANG_EMAIL", "b2");
     this.getMappings().put("LANG_LOCATION", "b3");
     this.getMappings().put("LANG_AGE", "b4");
     this.getMappings().put("LANG_GENDER", "b5");
     this.getMappings().put("LANG_REMENBER_PWD", "b6");
     this.getMappings().put("LANG_LOGIN", "b7");
     this.getMappings().put("LANG_REGISTER", "b8");
     this.getMappings().put("LANG_GUEST", "b9");
     this.getMappings().put("LANG_USER_ONLINE", "c0");
     this.getMappings().put("LANG_USER_AWAY", "c1");
     this.getMappings().put("LANG_USER_BUSY", "c2");
     this.getMappings().put("LANG_USER_OFFLINE", "c3");
     this.getMappings().put("LANG_USER_HIDDEN", "c4");
     this.getMappings().put("LANG_USER_LOGOUT", "c5");
     this.getMappings().put("LANG_GENDER_ALIEN", "c6");
     this.getMappings().put("LANG_GENDER_BOY", "c7");
     this.getMappings().put("LANG_GENDER_GIRL", "c8");
     this.getMappings().put("LANG_NEW_MESSAGE", "c9");
     // Codes are assigned by position, not by topic, so unrelated screens sit side by side.
     // Inserting a line in the middle of the table would shift the sequence, and every later code
     // would have to be renumbered to keep the codes in order and distinct.
     this.getMappings().put("LANG_CONNECTING", "d0");
     this.getMappings().put("LANG_NET_CLOSED", "d1");
     this.getMappings().put("LANG_CONNECT_FAILED_REASON", "d2");
     this.getMappings().put("LANG_TRY_WAITING", "d3");
     this.getMappings().put("LANG_TRY_ALL_FAILED", "d4");
     this.getMappings().put("LANG_TAB_FRIENDS", "d5");
     this.getMappings().put("LANG_TAB_MEMBERS", "d6");
     this.getMappings().put("LANG_TAB_ONLINES", "d7");
     this.getMappings().put("LANG_TAB_CONTACTS", "d8");
     this.getMappings().put("LANG_TAB_ROOMS", "d9");
     this.getMappings().put("LANG_MENUBAR_SETTING", "e0");
     this.getMappings().put("LANG_MENUBAR_HELP", "e1");
     this.getMappings().put("LANG_MENUBAR_ABOUT", "e2");
     this.getMappings().put("LANG_SETTING_TITLE", "e3");
     this.getMappings().put("LANG_SET_TAB_GERNERAL", "e4");
     this.getMappings().put("LANG_SET_TAB_BLOCKED", "e5");
     this.getMappings().put("LANG_SET_TAB_PROFILE", "e6");
     this.getMappings().put("LANG_USERNAME_IS_EMPTY", "e7");
     this.getMappings().put("LANG_RETYPE_PWD_ERROR", "e8");
     this.getMappings().put("LANG_EMAIL_ERROR", "e9");
     this.getMappings().put("LANG_PWD_TOO_SHORT", "f0");
     this.getMappings().put("LANG_RETYPE_PASSWORD", "f1");
     this.getMappings().put("LANG_BIRTH_YEAR", "f2");
     this.getMappings().put("LANG_BIRTH_YEAR_EXAMPLE", "f3");
     this.getMappings().put("LANG_BIRTH_YEAR_TOO_SHORT", "f4");
     this.getMappings().put("LANG_BIRTH_YEAR_ERROR", "f5");
     this.getMappings().put("LANG_REG_SUCCEED_TITLE", "f6");
     this.getMappings().put("LANG_REG_SUCCEED", "f7");
     this.getMappings().put("LANG_REG_FAILED_TITLE", "f8");
     this.getMappings().put("LANG_REG_ERROR_EXIST", "f9");
     this.getMappings().put("LANG_REG_ERROR_USERID", "g0");
     this.getMappings().put("LANG_REG_ERROR_PASSWD", "g1");
     this.getMappings().put("LANG_REG_ERROR_NOT_PERMISSION", "g2");
     this.getMappings().put("LANG_OLD_PWD_IS_EMPTY", "g3");
     this.getMappings().put("LANG_OLD_PWD_ERROR", "g4");
     this.getMappings().put("LANG_OLD_PASSWORD", "g5");
     this.getMappings().put("LANG_NEW_PASSWORD", "g6");
     this.getMappings().put("LANG_AGAIN", "g7");
     this.getMappings().put("LANG_NEW_NICKNAME", "g8");
     this.getMappings().put("LANG_PROFILE_CHANGE_SUCCEED", "g9");
     this.getMappings().put("LANG_PROFILE_CHANGE_FAILED", "h0");
     this.getMappings().put("LANG_WHEN_GOT_INVITE", "h1");
     this.getMappings().put("LANG_WHEN_GOT_NEW_MSG", "h2");
     this.getMappings().put("LANG_WHEN_BUDDY_LOGIN", "h3");
     this.getMappings().put("LANG_WHEN_BUDDY_LOGOUT", "h4");
     this.getMappings().put("LANG_FILTER_OFFLINE", "h5");
     this.getMappings().put("LANG_FILTER_BLOCKED", "h6");
     this.getMappings().put("LANG_SOUND_TIP", "h7");
     this.getMappings().put("LANG_HIDE_USERS", "h8");
     this.getMappings().put("LANG_NOT_BLOCKED", "h9");
     this.getMappings().put("LANG_DEF_SIGN", "i0");
     this.getMappings().put("LANG_PROFILE_TITLE", "i1");
     this.getMappings().put("LANG_PROFILE_STATUS", "i2");
     this.getMappings().put("LANG_ERROR_PASSWD", "i3");
     this.getMappings().put("LANG_ERROR_NICK_EXIST", "i4");
     this.getMappings().put("LANG_ERROR_NOUSERID", "i5");
     this.getMappings().put("LANG_ERROR_NOT_ALLOW_GUEST", "i6");
     this.getMappings().put("LANG_ERROR_USER_BANED", "i7");
     this.getMappings().put("LANG_ERROR_NOT_VALID_USERID", "i8");
     this.getMappings().put("LANG_ERROR_INVITE_NOT_EXIST", "i9");
     this.getMappings().put("LANG_ERROR_BLOCK_YOU", "j0");
     this.getMappings().put("LANG_ERROR_ALREADY_INVTED", "j1");
     this.getMappings().put("LANG_ERROR_ALREADY_CHAT", "j2");
     this.getMappings().put("LANG_ERROR_URL_TIMEOUT", "j3");
     this.getMappings().put("LANG_ERROR_RETURN_VALUE_FORMAT", "j4");
     this.getMappings().put("LANG_OPERATE_CHAT", "j5");
     this.getMappings().put("LANG_OPERATE_BLOCK", "j6");
     this.getMappings().put("LANG_OPERATE_UNBLOCK", "j7");
     this.getMappings().put("LANG_OPERATE_REMOVE", "j8");
     this.getMappings().put("LANG_OPERATE_PROFILE", "j9");
     this.getMappings().put("LANG_OPERATE_ADDFRIEND", "k0");
     this.getMappings().put("LANG_OPERATE_REMOVE_CONFIRM", "k1");
     this.getMappings().put("LANG_ADD_FRIEND_BTN", "k2");
     this.getMappings().put("LANG_ADD_FRIEND_SELF", "k3");
     this.getMappings().put("LANG_ADD_FRIEND_INFO", "k4");
     this.getMappings().put("LANG_ADD_FRIEND_TITLE", "k5");
     this.getMappings().put("LANG_INVITE_INFO", "k6");
     this.getMappings().put("LANG_INVITE_INFO_TIPS", "k7");
     this.getMappings().put("LANG_INVITE_INFO_TITLE", "k8");
     this.getMappings().put("LANG_SEND_INVITE", "k9");
     this.getMappings().put("LANG_INVITE_ERR_REJECT", "l0");
     this.getMappings().put("LANG_INVITE_ERR_DEFAULT", "l1");
     this.getMappings().put("LANG_INVITE_ERR_GUEST", "l2");
     this.getMappings().put("LANG_INVITE_ERR_BUDDY_GUEST", "l3");
     this.getMappings().put("LANG_INVITE_ERR_NOT_EXIST", "l4");
     this.getMappings().put("LANG_INVITE_ERR_ALREADY_EXIST", "l5");
     this.getMappings().put("LANG_INVITE_ERR_MAX_LIMIT", "l6");
     this.getMappings().put("LANG_INVITE_ERR_ALREADY_INVITED", "l7");
     this.getMappings().put("LANG_DEMO_VERSION", "l8");
     this.getMappings().put("LANG_SYSTEM_MAXCONNECT", "l9");
     this.getMappings().put("LANG_CLIENT_VERSION", "m0");
     this.getMappings().put("LANG_ERROR_DOMAIN", "m1");
     this.getMappings().put("LANG_NOT_OFFICIAL_CLIENT", "m2");
     this.getMappings().put("LANG_EXPIRED_LICENSE", "m3");
     // The key is stored exactly as spelled here; only a lookup with this same string reaches m4.
     this.getMappings().put("LNAG_INVALID_LICENSE", "m4");
     this.getMappings().put("LANG_NOT_ALLOWED_STARTUP", "m5");
     this.getMappings().put("LANG_ANOTHER_LOGIN", "m6");
     this.getMappings().put("LANG_ONLY_FOR_ULTIMATE", "m7");
     this.getMappings().put("LANG_SEARCH_ALL", "m8");
     this.getMappings().put("LANG_SING_TIP", "m9");
     this.getMappings().put("LANG_AUTO_LOGON", "n0");
     this.getMappings().put("LANG_AUTO_RUN", "n1");
     this.getMappings().put("LANG_MUST_UPDATE", "n2");
     this.getMappings().put("LANG_TOOLTIP_GENDER_ALIEN", "n3");
     this.getMappings().put("LANG_TOOLTIP_GENDER_BOY", "n4");
     this.getMappings().put("LANG_TOOLTIP_GENDER_GIRL", "n5");
     this.getMappings().put("LANG_GOT_A_FILE", "n6");
     this.getMappings().put("LANG_ADMIN_BTN", "n7");
     this.getMappings().put("LANG_ANNOUNCEMENT", "n8");
     this.getMappings().put("LANG_OFFLINE_PANEL_TITLE", "n9");
     // Position check: this is index 140, so letter index 14 gives o and digit 0 gives o0,
     // matching the value written here.
     this.getMappings().put("LANG_ABOUT", "o0");
     this.getMappings().put("LANG_HELP", "o1");
     this.getMappings().put("LANG_TYPING", "o2");
     this.getMappings().put("LANG_NEWLINE", "o3");
     this.getMappings().put("LANG_USER_DENY_CHAT", "o4");
     this.getMappings().put("LANG_USER_CANCEL_VIDEO", "o5");
     this.getMappings().put("LANG_BUDDY_OFFLINE", "o6");
     this.getMappings().put("LANG_YOU_ACCEPT", "o7");
     this.getMappings().put("LANG_ACCEPT_CHAT", "o8");
     this.getMappings().put("LANG_INVITE_TIME_OUT", "o9");
     this.getMappings().put("LANG_USER_TALKING_WITH", "p0");
     this.getMappings().put("LANG_USER_CLOSE_VIDEO", "p1");
     this.getMappings().put("LANG_USER_STOP_RECEIVE", "p2");
     this.getMappings().put("LANG_USER_STOP_PUBLISH", "p3");
     this.getMappings().put("LANG_INVITE_YOU", "p4");
     this.getMappings().put("LANG_INVITE_VIDEO", "p5");
     this.getMappings().put("LANG_TALKINGTO", "p6");
     this.getMappings().put("LANG_USER_WAITING_FOR_TALKING", "p7");
     this.getMappings().put("LANG_RECONNECT", "p8");
     this.getMappings().put("LANG_SEND", "p9");
     this.getMappings().put("LANG_YOU", "q0");
     this.getMappings().put("LANG_ME", "q1");
     this.getMappings().put("LANG_USER_BANED", "q2");
     this.getMappings().put("LANG_PASSWORD_ERROR", "q3");
     this.getMappings().put("LANG_CONNECT_SUCCESS", "q4");
     this.getMappings().put("LANG_ERROR_EMPTY_USER_PSW", "q5");
     this.getMappings().put("LANG_INVITE_USER_MESSAGE", "q6");
     this.getMappings().put("LANG_SPEAK_TOO_FAST", "q7");
     this.getMappings().put("LANG_MESSAGE_TOO_LONG", "q8");
     this.getMappings().put("LANG_NICKNAME_IN_USE", "q9");
     this.getMappings().put("LANG_GUEST_NOT_ALLOWED", "r0");
     this.getMappings().put("LANG_ALREADY_INVITE", "r1");
     this.getMappings().put("LANG_ALREADY_IN_CHAT", "r2");
     this.getMappings().put("LANG_SAME_USER_LOGIN", "r3");
     this.getMappings().put("LANG_LOST_CONNECTION", "r4");
     this.getMappings().put("LANG_OFFLINE_MSG", "r5");
     this.getMappings().put("LANG_USER_CLOSE_WINDOW", "r6");
     this.getMappings().put("LANG_STATUS_ONLINE", "r7");
     this.getMappings().put("LANG_STATUS_OFFLINE", "r8");
     this.getMappings().put("LANG_STATUS_AWAY", "r9");
     this.getMappings().put("LANG_STATUS_BUSY", "s0");
     this.getMappings().put("LANG_SENT_IMAGE_TIP", "s1");
     this.getMappings().put("LANG_FILE_TRANSFER_TIP", "s2");
     this.getMappings().put("LANG_INSERT_SMILEY", "s3");
     this.getMappings().put("LANG_CHANGE_BACKGROUND", "s4");
     this.getMappings().put("LANG_FONT_OPTIONS", "s5");
     this.getMappings().put("LANG_CLEAR_SCREEN", "s6");
     this.getMappings().put("LANG_VIEW_HISTORY", "s7");
     this.getMappings().put("LANG_INVITE_VIDEO_CHAT", "s8");
     this.getMappings().put("LANG_DISABLE_SOUND", "s9");
     this.getMappings().put("LANG_ENABLE_SOUND", "t0");
     this.getMappings().put("LANG_CLICK_TO_LOAD", "t1");
     this.getMappings().put("LANG_LOAD_WAIT", "t2");
     this.getMappings().put("LANG_LOAD_IMAGE", "t3");
     this.getMappings().put("LANG_UPLOAD_IMAGE", "t4");
     this.getMappings().put("LANG_SENT_AN_IMAGE", "t5");
     this.getMappings().put("LANG_UPLOAD_IMAGE_TO_SOMEONE", "t6");
     this.getMappings().put("LANG_UPLOAD_IMAGE_TOO_LARGE", "t7");
     this.getMappings().put("LANG_SAVE_AS", "t8");
     this.getMappings().put("LANG_UPLOAD_FILE_TOO_LARGE", "t9");
     this.getMappings().put("LANG_SEND_FILE_TO_SOMEONE", "u0");
     this.getMappings().put("LANG_FILE_TRANSFER_UPLOADING", "u1");
     this.getMappings().put("LANG_FILE_TRANSFER_UPLOAD_COM", "u2");
     this.getMappings().put("LANG_FILE_TRANSFER_CANCEL", "u3");
     this.getMappings().put("LANG_RECEIVE", "u4");
     this.getMappings().put("LANG_DECLINE", "u5");
     this.getMappings().put("LANG_FILE_TRANSFER_RECEIVED", "u6");
     this.getMappings().put("LANG_FILE_TRANSFER_DECLINED", "u7");
     this.getMappings().put("LANG_FILE_TRANSFER_MY_DECLINED", "u8");
     this.getMappings().put("LANG_FILE_TRANSFER_DOWNLOADING", "u9");
     this.getMappings().put("LANG_FILE_TRANSFER_DOWNLOADING_ERROR", "v0");
     this.getMappings().put("LANG_PREVIEW_LOAD_FAILED", "v1");
     this.getMappings().put("LANG_FILETRANSFER_FAILED", "v2");
     this.getMappings().put("LANG_WHEN_UPLOAD_COMPLETE", "v3");
     this.getMappings().put("LANG_VIDE_ALREADY_IN_USE", "v4");
     this.getMappings().put("LANG_CANT_TALKTO_OFFLINE_GUEST", "v5");
     this.getMappings().put("LANG_TREELABEL_LICENSE_INFO", "v6");
     this.getMappings().put("LANG_TREELABEL_SYSTEM_SETTINGS", "v7");
     this.getMappings().put("LANG_TREELABEL_BASIC_SYSTEM_SETTINGS", "v8");
     // Index 219 gives letter index 21, which is v, and digit 9, so the code is v9; the next entry
     // rolls over to w0.
     this.getMappings().put("LANG_TREELABEL_FILTER_WORDS", "v9");
     this.getMappings().put("LANG_TREELABEL_INTEGRATE_PANEL", "w0");
     this.getMappings().put("LANG_TREELABEL_USER_MANAGEMENT", "w1");
     this.getMappings().put("LANG_TREELABEL_ADD_USER", "w2");
     this.getMappings().put("LANG_TREELABEL_EDIT_USER", "w3");
     this.getMappings().put("LANG_TREELABEL_ADMIN_ACCOUNT_SETTINGS", "w4");
     this.getMappings().put("LANG_TREELABEL_BAN_SETTINGS", "w5");
     this.getMappings().put("LANG_TREELABEL_MODULE_SETTINGS", "w6");
     this.getMappings().put("LANG_TREELABEL_AUDIO_VIDEO", "w7");
     this.getMappings().put("LANG_TREELABEL_FILE_TRANSFER", "w8");
     this.getMappings().put("LANG_TREELABEL_SYSTEM_MANAGEMENT", "w9");
     this.getMappings().put("LANG_TREELABEL_ANNOUNCEMENT_PANEL", "x0");
     this.getMappings().put("LANG_TREELABEL_RESTART_PANEL", "x1");
     this.getMappings().put("LANG_TREELABEL_MONITOR_PANEL", "x2");
     this.getMappings().put("LANG_TREELABEL_SUBMIT_TICKET", "x3");
     this.getMappings().put("LANG_TREELABEL_FAMILY_SOFTWARE", "x4");
     this.getMappings().put("LANG_LICENSE_VERSION_TO_BUY", "x5");
     this.getMappings().put("LANG_LICENSE_LEVEL", "x6");
     this.getMappings().put("LANG_LICENSE", "x7");
     this.getMappings().put("LANG_SERVER_ZONE", "x8");
     this.getMappings().put("LANG_INIT_UPTIME", "x9");
     this.getMappings().put("LANG_LICENSE_DOMAIN", "y0");
     this.getMappings().put("LANG_USER_NAME", "y1");
     this.getMappings().put("LANG_LICENSE_MESSAGE_NEW", "y2");
     this.getMappings().put("LANG_LICENSE_VERSION_ULTIMATE", "y3");
     this.getMappings().put("LANG_LICENSE_VERSION_VIDEO", "y4");
     this.getMappings().put("LANG_LICENSE_VERSION_BASIC", "y5");
     this.getMappings().put("LANG_LICENSE_VERSION_FULL", "y6");
     this.getMappings().put("LANG_LICENSE_VERSION_PRO", "y7");
     this.getMappings().put("LANG_LICENSE_VERSION_HOSTING_PRO", "y8");
     this.getMappings().put("LANG_LICENSE_VERSION_FREE", "y9");
     this.getMappings().put("LANG_LICENSE_VERSION_FREE_HOST", "z0");
     this.getMappings().put("LANG_LICENSE_NONE", "z1");
     this.getMappings().put("LANG_INIT_DATE", "z2");
     this.getMappings().put("LANG_LICENSE_UPGRADE", "z3");
     this.getMappings().put("LANG_TIME_ZONE", "z4");
     this.getMappings().put("LANG_SAVE_PUBLIC_CHAT_LOG", "z5");
     // Not every key carries the LANG_ prefix. These two, and later ones such as
     // DELETE_USER_SUCCESS, ACCOUNT_TYPE_NORMAL and the NUM_ and LOGIN_ entries, are plain strings
     // in the same table and take codes from the same sequence.
     this.getMappings().put("EDIT_SERVER_BASIC_SETTING_ERROR", "z6");
     this.getMappings().put("EDIT_SERVER_BASIC_SETTING_SUCCESS", "z7");
     this.getMappings().put("LANG_FILTER_REPLACE", "z8");
     // z9 is the last letter-digit code and the 260th entry. The next line switches to two letters
     // starting at aa, so codes from the two runs never collide: a0 and aa differ in their second
     // character.
     this.getMappings().put("LANG_FILTER_LIST", "z9");
     // Start of the two-letter run, which counts in base 26 from aa. The entry at offset n has
     // first letter n / 26 and second letter n % 26. Offset 26 therefore gives ba
     // (LANG_SKIN_RADIOXMAS) and offset 52 gives ca (LANG_SEX_FEMALE).
     this.getMappings().put("LANG_INTEGRATE_TITLE", "aa");
     this.getMappings().put("LANG_MODULES_DETAILS", "ab");
     this.getMappings().put("LANG_INTEGRATE_DATAVASIC", "ac");
     this.getMappings().put("LANG_SKIN_RADIODEFAULT", "ad");
     this.getMappings().put("LANG_INTEGRATE_AUTHURL", "ae");
     this.getMappings().put("LANG_INTEGRATE_CHARSET", "af");
     this.getMappings().put("LANG_SAVE_SUCCESS_RESTART", "ag");
     this.getMappings().put("LANG_INTRODUCTION_TEXT", "ah");
     this.getMappings().put("LANG_INTRODUCTION_URL", "ai");
     this.getMappings().put("LANGU_LINK_DETAILNAME_TEXT", "aj");
     this.getMappings().put("LANG_TITLE_LABEl", "ak");
     this.getMappings().put("LANG_INTEGRATE_URL", "al");
     this.getMappings().put("LANG_INTEGRATE_NONE", "am");
     this.getMappings().put("LANG_INTEGRATE_ORACLE", "an");
     this.getMappings().put("LANG_INTEGRATE_ODBC", "ao");
     this.getMappings().put("LANG_INTEGRATE_MYSQL", "ap");
     this.getMappings().put("LANG_INTEGRATE_COMMON", "aq");
     this.getMappings().put("LANG_SKIN_RADIOSTANDARD", "ar");
     this.getMappings().put("LANG_SKIN_RADIOBEIGE", "as");
     this.getMappings().put("LANG_SKIN_RADIOANGEL", "at");
     this.getMappings().put("LANG_SKIN_RADIOHAWAII", "au");
     this.getMappings().put("LANG_SKIN_RADIOCLASSIC", "av");
     this.getMappings().put("LANG_SKIN_RADIOGREEN", "aw");
     this.getMappings().put("LANG_SKIN_RADIORED", "ax");
     this.getMappings().put("LANG_SKIN_RADIOORANGE", "ay");
     this.getMappings().put("LANG_SKIN_RADIOCLEAN", "az");
     this.getMappings().put("LANG_SKIN_RADIOXMAS", "ba");
     this.getMappings().put("LANG_INTRODUCTION_MYSQL", "bb");
     this.getMappings().put("LANG_GENERAL", "bc");
     this.getMappings().put("LANG_DATABASE_HOST", "bd");
     this.getMappings().put("LANG_DATABASE_NAME", "be");
     this.getMappings().put("LANG_DATABASE_USER", "bf");
     this.getMappings().put("LANG_DATABASE_PASSWORD", "bg");
     this.getMappings().put("LANG_DATABASE_USER_TABLE", "bh");
     this.getMappings().put("LANG_USERNAME_FIELD", "bi");
     this.getMappings().put("LANG_PASSWORD_FIELD", "bj");
     this.getMappings().put("LANG_ENABLE_MD", "bk");
     this.getMappings().put("LANG_INTRODUCTION_ORACLE", "bl");
     this.getMappings().put("LANG_DATABASE_TYPE", "bm");
     this.getMappings().put("LANG_INTEGRATE_THIN", "bn");
     this.getMappings().put("LANG_DATABASE_SID", "bo");
     this.getMappings().put("LANG_DATABASE_PORT", "bp");
     this.getMappings().put("LANG_INTRODUCTION_ODBC", "bq");
     this.getMappings().put("LANG_DSN_NAME", "br");
     this.getMappings().put("LANG_JDBC_URL", "bs");
     this.getMappings().put("LANG_JDBC_DRIVER", "bt");
     this.getMappings().put("LANG_REPASSWORD", "bu");
     this.getMappings().put("LANG_EDIT_USER_LOCATION", "bv");
     this.getMappings().put("LANG_EDIT_USER_BIRTHDAY", "bw");
     this.getMappings().put("LANG_EDIT_USER_SEX", "bx");
     this.getMappings().put("LANG_SEX_SECRET", "by");
     this.getMappings().put("LANG_SEX_MALE", "bz");
     this.getMappings().put("LANG_SEX_FEMALE", "ca");
     this.getMappings().put("LANG_REGIESTER_ERROR_PASSWD", "cb");
     this.getMappings().put("LANG_REGIESTER_ERROR_EMAIL", "cc");
     this.getMappings().put("LANG_REGIESTER_USERID_EXIST", "cd");
     this.getMappings().put("LANG_REGIESTER_NOT_PERMISSION", "ce");
     this.getMappings().put("LANG_ERROR_BAN_EMPTY", "cf");
     this.getMappings().put("LANG_USER_NAME_NOT_VALID", "cg");
     this.getMappings().put("LANG_ADD_ADMIN", "ch");
     this.getMappings().put("LANG_USER_SEARCH_TITLE", "ci");
     this.getMappings().put("LANG_SEARCH", "cj");
     this.getMappings().put("LANG_EDIT_USER", "ck");
     this.getMappings().put("LANG_DELETE", "cl");
     this.getMappings().put("LANG_EDIT", "cm");
     this.getMappings().put("LANG_PASSWORD_NEW", "cn");
     this.getMappings().put("LANG_COMFIRM", "co");
     this.getMappings().put("LANG_CHANGE_ADMINACCOUNT", "cp");
     this.getMappings().put("DELETE_USER_SUCCESS", "cq");
     this.getMappings().put("LANG_ADMIN_ACCOUNT_DELETE", "cr");
     this.getMappings().put("REGISTER_SUCCESS", "cs");
     this.getMappings().put("LANG_REMOVE_ADMIN", "ct");
     this.getMappings().put("LANG_PASSWORD_ILLUMINATE", "cu");
     this.getMappings().put("LANG_SELETE_AFFIRM", "cv");
     this.getMappings().put("EDIT_USER_PROFILE_SUCCESS", "cw");
     this.getMappings().put("LANG_TREELABEL_BAN_ADD_NEW_ITEM", "cx");
     this.getMappings().put("LANG_TREELABEL_BAN_LIST", "cy");
     this.getMappings().put("LANG_TIME_UNIT_SEC", "cz");
     this.getMappings().put("LANG_TIME_UNIT_MIN", "da");
     this.getMappings().put("LANG_TIME_UNIT_HOU", "db");
     this.getMappings().put("LANG_TIME_UNIT_DAY", "dc");
     this.getMappings().put("LANG_TIME_UNIT_MON", "dd");
     this.getMappings().put("LANG_TIME_UNIT_YEA", "de");
     this.getMappings().put("LANG_BAN_EXPIRED", "df");
     this.getMappings().put("LANG_BAN_REASON", "dg");
     this.getMappings().put("LANG_BAN_TIME_FOREVER", "dh");
     this.getMappings().put("LANG_ERROR_BAN_EMPTY_CHECK", "di");
     this.getMappings().put("LANG_BAN_UUID", "dj");
     this.getMappings().put("LANG_BAN_STARTTIME", "dk");
     this.getMappings().put("LANG_DELETE_ALL", "dl");
     this.getMappings().put("LANG_SURE_ACTION", "dm");
     this.getMappings().put("LANG_BAN_ALLREADY_BAN", "dn");
     this.getMappings().put("LANG_DELETE_DES", "do");
     this.getMappings().put("LANG_DELETE_ALL_DES", "dp");
     this.getMappings().put("LANG_TREELABEL_BAN_USER", "dq");
     this.getMappings().put("LANG_TREELABEL_BAN_IP", "dr");
     this.getMappings().put("LANG_TREELABEL_BAN", "ds");
     this.getMappings().put("LANG_FROM", "dt");
     this.getMappings().put("LANG_TO", "du");
     this.getMappings().put("LANG_TREELABEL_BAN_COMPUTER", "dv");
     this.getMappings().put("LANG_BAN_ADMINUSER", "dw");
     this.getMappings().put("LANG_BAN_TYPE_NULL", "dx");
     this.getMappings().put("LANG_BAN_USER_NAME_ERROR", "dy");
     this.getMappings().put("LANG_BAN_IP_ERROR", "dz");
     this.getMappings().put("LANG_BAN_COMPUTER_ERROR", "ea");
     this.getMappings().put("LANG_SETTINGS_SUCCESS", "eb");
     this.getMappings().put("LANG_FMS_INTRODUCTION", "ec");
     this.getMappings().put("LANG_VIDEO_ENABLE", "ed");
     this.getMappings().put("LANG_FMSURL", "ee");
     this.getMappings().put("EDIT_AUDIO_VIDEO_ERROR", "ef");
     this.getMappings().put("EDIT_AUDIO_VIDEO_NOT_ACTIVE_MODULE", "eg");
     this.getMappings().put("LANG_VIDEO_INTRODUCTION", "eh");
     this.getMappings().put("LANG_FILE_TRANSFER_ENABLE", "ei");
     this.getMappings().put("LANG_IMAGETRANSFER_FILESIZE", "ej");
     this.getMappings().put("LANG_FILE_TRANS_SIZE_LIMIT_DES", "ek");
     this.getMappings().put("LANG_FILE_TRANS_ALLOW_TYPE", "el");
     this.getMappings().put("LANG_IMAGETRANSFER_ULYRL", "em");
     this.getMappings().put("LANG_IMAGETRANSFER_DLYRL", "en");
     this.getMappings().put("LANG_MODULES_NO_LICENSE", "eo");
     this.getMappings().put("LANG_IMAGE_INTRODUCTION", "ep");
     this.getMappings().put("EDIT_FILE_TRANSFER_ERROR", "eq");
     this.getMappings().put("EDIT_FILE_TRANSFER_NOT_ACTIVE_MODULE", "er");
     this.getMappings().put("EDIT_FILE_TRANSFER_SUCCESS", "es");
     this.getMappings().put("LANG_TREELABEL_WINDOWS_DESKTOP_APPLICATION", "et");
     this.getMappings().put("LANG_MODULES_NO_LICENSE_WINDOWDESKTOP", "eu");
     this.getMappings().put("LANG_INTRO_WINDOWDESKTOP", "ev");
     this.getMappings().put("LANG_ENABLE", "ew");
     this.getMappings().put("LANG_MODULES_ACTIVATED", "ex");
     this.getMappings().put("LANG_ANNOUNCE_TOALL", "ey");
     this.getMappings().put("LANG_ANNOUNCE", "ez");
     this.getMappings().put("LANG_MESSAGE_MANAGER", "fa");
     this.getMappings().put("LANG_RESTART_INTRODUCTION_TEXT", "fb");
     this.getMappings().put("LANG_TREELABEL_RESTART_TEXT", "fc");
     this.getMappings().put("LANG_RESTRT_TRUE", "fd");
     this.getMappings().put("LANG_CONNECT_CLOSE_RESTART_REASON", "fe");
     // Offset 135 into the two-letter run gives 135 / 26 = 5 and 135 % 26 = 5, so both letters are
     // f and the code is ff.
     this.getMappings().put("ACCOUNT_TYPE_NORMAL", "ff");
     this.getMappings().put("ACCOUNT_TYPE_ADMIN", "fg");
     this.getMappings().put("LANG_REFRESH", "fh");
     // The NUM_ keys are put like every other entry; nothing in this class handles them
     // differently from the LANG_ keys.
     this.getMappings().put("NUM_ADMIN_PANLE", "fi");
     this.getMappings().put("NUM_EXE_FRIDEN_LIST", "fj");
     this.getMappings().put("NUM_WEB_FRIEND_LIST", "fk");
     this.getMappings().put("NUM_FACEBOOK_BAR", "fl");
     this.getMappings().put("NUM_WEB_INVITATION", "fm");
     this.getMappings().put("NUM_CHAT_WINDOW", "fn");
     this.getMappings().put("NUM_LOGIN", "fo");
     this.getMappings().put("LANG_TICKET_LABEL", "fp");
     this.getMappings().put("LANG_BUY_FLASHCHAT", "fq");
     this.getMappings().put("LANG_MODULES_BUY", "fr");
     this.getMappings().put("LANG_LICENSE_IEGITIMATE", "fs");
     this.getMappings().put("LANG_EXPIRED_LICENSE_NOTICE", "ft");
     this.getMappings().put("LANG_TICKET_NAME", "fu");
     this.getMappings().put("LANG_TICKET_EMAIL", "fv");
     this.getMappings().put("LANG_TICKET_SUBJECT", "fw");
     this.getMappings().put("LANG_TICKET_MESSAGE", "fx");
     this.getMappings().put("LANG_TICKET_PRIORITY", "fy");
     this.getMappings().put("LANG_TICKET_SUBMIT", "fz");
     this.getMappings().put("LANG_TICKET_SUCCESS_TITLE", "ga");
     this.getMappings().put("LANG_TICKET_SUCCESS_LABEL", "gb");
     this.getMappings().put("LANG_TICKET_SUCCESS_INFORMATION", "gc");
     this.getMappings().put("LANG_TICKET_ID_LABEL", "gd");
     this.getMappings().put("LANG_TICKET_DEPARTMENT", "ge");
     this.getMappings().put("LANG_SOFTWARE_WEBMESSENGER_TITLE", "gf");
     this.getMappings().put("LANG_SOFTWARE_WEBMESSENGER_LABEL", "gg");
     this.getMappings().put("LANG_SOFTWARE_WEBMESSENGER_DEMO", "gh");
     this.getMappings().put("LANG_SOFTWARE_LIVEHELP_TITLE", "gi");
     this.getMappings().put("LANG_SOFTWARE_LIVEHELP_LABEL", "gj");
     this.getMappings().put("LANG_SOFTWARE_DOWNLOAD_LABEL", "gk");
     this.getMappings().put("LANG_SOFTWARE_LIVEHELP_BUY_HOST", "gl");
     this.getMappings().put("LANG_SOFTWARE_LIVEHELP_TRIAL", "gm");
     this.getMappings().put("LANG_ALERT_TITLE", "gn");
     this.getMappings().put("LANG_FAILED", "go");
     this.getMappings().put("LANG_ENTER_COMPLETE_INFO", "gp");
     this.getMappings().put("LANG_SUCCESS", "gq");
     this.getMappings().put("LANG_RESET", "gr");
     this.getMappings().put("LANG_BACK", "gs");
     this.getMappings().put("LANG_PREVIOUS", "gt");
     this.getMappings().put("LANG_NEXT", "gu");
     this.getMappings().put("LANG_MODIFY", "gv");
     this.getMappings().put("LANG_NOSAVE_NOTICE_LABEL", "gw");
     this.getMappings().put("LANG_NOSAVE_NOTICE_TITTLE", "gx");
     this.getMappings().put("LANG_MANAGER_NOT_PERMISSION", "gy");
     this.getMappings().put("LANG_CONNECT_CLOSE_REASON", "gz");
     this.getMappings().put("LANG_LOGIN_FIRST_ERROR", "ha");
     this.getMappings().put("LANG_USER_NULL", "hb");
     this.getMappings().put("LANG_PASSWD_NULL", "hc");
     this.getMappings().put("LANG_PASSWORD_NOTMATCH", "hd");
     this.getMappings().put("LANG_LOGIN_NICK_EXIST", "he");
     this.getMappings().put("LANG_LOGIN_NO_EXIST", "hf");
     this.getMappings().put("LANG_LOGIN_ERROR_USER", "hg");
     this.getMappings().put("LANG_PASSWD_ERROR", "hh");
     this.getMappings().put("LANG_UNKNOW_ERROR", "hi");
     // The LOGIN_ keys are separate strings from the similarly worded LANG_LOGIN_ and LANG_ERROR_
     // keys above, and each takes its own code.
     this.getMappings().put("LOGIN_PASSWD_ERROR", "hj");
     this.getMappings().put("LOGIN_NICK_EXIST", "hk");
     this.getMappings().put("LOGIN_ERROR_NOUSERID", "hl");
     this.getMappings().put("LOGIN_SUCCESS_ADMIN", "hm");
     this.getMappings().put("LOGIN_NOT_ALLOW_GUEST", "hn");
     this.getMappings().put("LOGIN_USER_BANED", "ho");
     this.getMappings().put("LOGIN_ERROR_NOT_VALID_USERID", "hp");
     this.getMappings().put("LOGIN_INVITE_UID_NOT_EXIST", "hq");
     this.getMappings().put("LOGIN_INVITE_USER_BLOCK_YOU", "hr");
     this.getMappings().put("LOGIN_ERROR_HAS_ALREADY_INVITED_USER", "hs");
     this.getMappings().put("LOGIN_ERROR_HAS_ALREADY_CHAT", "ht");
     this.getMappings().put("LOGIN_ERROR_AUTH_URL_CONNECTION_TIMEOUT", "hu");
     this.getMappings().put("LOGIN_ERROR_AUTH_URL_RETURN_VALUE_FORMAT_ERROR", "hv");
     this.getMappings().put("LANG_WEB_CHAT_INVITE", "hw");
     // Short keys such as FRIENDLIST, DC and LANG share the table. LANG is its own key, separate
     // from every LANG_-prefixed name.
     this.getMappings().put("FRIENDLIST", "hx");
     this.getMappings().put("CHATWINDOW", "hy");
     this.getMappings().put("ADMINPANEL", "hz");
     this.getMappings().put("DC", "ia");
     this.getMappings().put("LANG", "ib");
     this.getMappings().put("LANG_TREELABEL_SKIN_SETTINGS", "ic");
     this.getMappings().put("LANG_TREELABEL_BASIC_SETTINGS", "id");
     this.getMappings().put("LANG_TREELABEL_FACEBOOKBAR_APPLICATION", "ie");
     // Offset 213 gives 213 / 26 = 8 and 213 % 26 = 5, which is i and f, so the code is if. Codes
     // are plain strings, so matching a Java keyword has no effect.
     this.getMappings().put("LANG_TREELABEL_LANGUAGE_SETTING", "if");
     this.getMappings().put("LANG_APP_ENABLE_FACEBOOKBAR", "ig");
     this.getMappings().put("LANG_APP_NAME", "ih");
     this.getMappings().put("LANG_APP_IMGURL", "ii");
     this.getMappings().put("LANG_APP_HREF", "ij");
     this.getMappings().put("LANG_APP_TYPE", "ik");
     this.getMappings().put("LANG_APP_PUPUP_WIDTH", "il");
     this.getMappings().put("LANG_APP_PUPUP_HEIGHT", "im");
     this.getMappings().put("LANG_APP_MASK", "in");
     this.getMappings().put("LANG_ADD_FACEBOOK_BAR", "io");
     this.getMappings().put("LANG_FACEBOOK_BAR_NAME", "ip");
     this.getMappings().put("LANG_FACEBOOK_BAR_IMGURL", "iq");
     this.getMappings().put("LANG_FACEBOOK_BAR_HREFURL", "ir");
     this.getMappings().put("LANG_FACEBOOK_BAR_POPWIDTH", "is");
     this.getMappings().put("LANG_FACEBOOK_BAR_POPHEIGHT", "it");
     this.getMappings().put("LANG_FACEBOOK_BAR_ISMASK", "iu");
     this.getMappings().put("LANG_FACEBOOK_BAR_POPTYPE", "iv");
     this.getMappings().put("LANG_POPSTYLE_POPUP", "iw");
     this.getMappings().put("LANG_POPSTYLE_EMBED_MASK", "ix");
     this.getMappings().put("LANG_POPSTYLE_EMBED_NORMAL", "iy");
     this.getMappings().put("LANG_POPSTYLE_NEW_WINDOW", "iz");
     this.getMappings().put("LANG_POPSTYLE_NEW_CURRENT_WINDOW", "ja");
     this.getMappings().put("LANG_EXPEND_STYLE_DEFAULT", "jb");
     this.getMappings().put("LANG_EXPEND_STYLE_SLIDE", "jc");
     this.getMappings().put("LANG_EXPEND_STYLE_FADE", "jd");
     this.getMappings().put("LANG_COLOR_FRIEND_LIST", "je");
     this.getMappings().put("LANG_COLOR_CHATWINDOW", "jf");
     this.getMappings().put("LANG_LANGUAGE_DAEMON", "jg");
     this.getMappings().put("LANG_SKIN_COLOR_EDIT", "jh");
     this.getMappings().put("LANG_SEARCH_EDIT_LANG", "ji");
     this.getMappings().put("LANG_FACEBOK_BAR_INTRODUCTION", "jj");
     this.getMappings().put("LANG_FACEBOOK_BAR_PIXEL", "jk");
     this.getMappings().put("LANG_MODIFY_FACEBOOK_BAR", "jl");
     this.getMappings().put("LANG_PROFILEURL_ITEM_NAME", "jm");
     this.getMappings().put("LANG_PROFILEURL_ITEM_HREF", "jn");
     this.getMappings().put("LANG_PROFILEURL_ADD_ITEM_TITLE", "jo");
     this.getMappings().put("LANG_PROFILEURL_MODIFY_ITEM_TITLE", "jp");
     this.getMappings().put("LANG_INTEGRATE_DEFAULT", "jq");
     this.getMappings().put("LANG_FACEBOOK_BAR_URL_FORMAT_ERROR", "jr");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_MSG", "js");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_STYLE_MSG", "jt");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_STYLE_PIC", "ju");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_TIME", "jv");
     this.getMappings().put("LANG_MODIFY_ADVERTISINGBANNER", "jw");
     this.getMappings().put("LANG_ADD_ADVERTISINGBANNER", "jx");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_SECOND", "jy");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ITEM_TIME_TIP", "jz");
     this.getMappings().put("LANG_BAN_IP_INVALID", "ka");
     this.getMappings().put("LANG_BASIC_SEGMSG_LABEL", "kb");
     this.getMappings().put("LANG_VIEW_SETTING_FORCELOGIN", "kc");
     this.getMappings().put("LANG_VIEW_SETTING_ENABLE_GUESTLOGIN", "kd");
     this.getMappings().put("LANG_VIEW_SETTING_DISPLAY_MEMBERLISTCHK", "ke");
     this.getMappings().put("LANG_REGISTER_VISIBLE_REGISTER_BUTTON", "kf");
     this.getMappings().put("LANG_TREELABEL_HELP_SETTINGS", "kg");
     this.getMappings().put("LANG_HELP_SETTING_VISIBLE_HELP_BUTTON", "kh");
     this.getMappings().put("LANG_HELP_INTRODUCTION", "ki");
     this.getMappings().put("LANG_HELP_URL", "kj");
     this.getMappings().put("LANG_LOGO_INTRODUCTION", "kk");
     this.getMappings().put("LANG_PROFILEURL_INTRODUCTION", "kl");
     this.getMappings().put("LANG_ADVERTISINGBANNER_INTRODUCTION", "km");
     this.getMappings().put("LANG_REGISTERURL_INTRODUCTION", "kn");
     this.getMappings().put("LANG_IMG_FORMAT_CONFIRM", "ko");
     this.getMappings().put("LANG_TREELABEL_LOGO_SETTINGS", "kp");
     this.getMappings().put("LANG_TREELABEL_ADVERTISINGBANNER", "kq");
     this.getMappings().put("LANG_SELECT", "kr");
     this.getMappings().put("LANG_LANGEDIT_SELECT", "ks");
     this.getMappings().put("LANG_LANGEDIT_EDIT", "kt");
     this.getMappings().put("LANG_EDIT_INTRODUCTION", "ku");
     this.getMappings().put("LANG_PROFILEURL_MENU_LINK", "kv");
     this.getMappings().put("LANG_PROFILEURL_MENU_NAME", "kw");
     this.getMappings().put("LANG_OPEN_PROFILEURL", "kx");
     this.getMappings().put("LANG_OPEN_ADVERTISINGBANNER", "ky");
     this.getMappings().put("LANG_ADVERTISINGBANNER_ERROR_FREEMODE", "kz");
     this.getMappings().put("LANG_DG_SEQUENCE", "la");
     this.getMappings().put("LANG_ADVERTISINGBANNER_MENU_TIME", "lb");
     this.getMappings().put("LANG_REGISTER_URL", "lc");
     this.getMappings().put("LANG_LOGO_FILENAME", "ld");
     this.getMappings().put("LANG_LOGO_LINKURL", "le");
     this.getMappings().put("LANG_LOGO_PRI", "lf");
     this.getMappings().put("LANG_YES", "lg");
     this.getMappings().put("LANG_NO", "lh");
     this.getMappings().put("LANG_TREELABEL_PROFILEURL", "li");
     this.getMappings().put("LANG_TREELABEL_REGISTERURL", "lj");
     this.getMappings().put("LANG_ADD_ADMINACCOUNT", "lk");
     this.getMappings().put("LANG_LANGUGE_BAR_NAME", "ll");
     this.getMappings().put("LANG_LANGUGE_BAR_VALUE", "lm");
     this.getMappings().put("LANG_LANGUAGE_ADMIN", "ln");
     this.getMappings().put("LANG_FACEBOOK_BAR_APPLICATION_NAME", "lo");
     this.getMappings().put("LANG_FACEBOOK_BAR_APPLICATION_TOOL_TIP", "lp");
     this.getMappings().put("LANG_FACEBOOK_BAR_APPLICATION_WIDTH", "lq");
     this.getMappings().put("LANG_FACEBOOK_BAR_APPLICATION_STYLE", "lr");
     this.getMappings().put("LANG_FACEBOOK_BAR_APPLICATION_LOGO", "ls");
     this.getMappings().put("LANG_TREELABEL_VIEW_SETTINGS", "lt");
     // lu is the last code used. An entry appended after this line would take lv to continue the
     // sequence and keep every code distinct.
     this.getMappings().put("LANG_TREELABEL_MESSAGE_SETTINGS", "lu");

  }
 /**
  * Returns the stored parameters for a language, first making sure they include the defaults. When
  * the store has nothing for the language, a clone of ResourceLoader's default parameters is used
  * and marked as changed. Otherwise mergeDefaults reports whether it changed the stored
  * parameters. Only a change leads to a write, so a stored language that needs nothing merged
  * costs one store read and no write. The object returned is the one read or cloned here, not the
  * clone that storeConfig keeps.
  */
 public final MessageParams loadConfig(String language)
 {
   // The language is used as the store key exactly as given. This method does no "*" mapping of
   // its own, so a direct call with "*" looks up "*" as it stands.
   MessageParams configBean=getStore().get(language);
   // Stays false only when stored parameters exist and mergeDefaults returns false.
   boolean isUpDate=false;
   if(configBean==null){
        // Works on a clone of the defaults instead of the object ResourceLoader returns, and
        // counts as an update so the new language is written back below.
        configBean=ResourceLoader.getDefaultParams().clone();
     isUpDate=true;
   }else{
     // Defaults are passed first and the stored parameters second; the boolean result alone
     // decides whether a write follows.
     isUpDate =mergeDefaults(ResourceLoader.getDefaultParams(),configBean,false);
   }
   // Example: a language never stored before takes the first branch, so isUpDate is true and
   // storeConfig runs. A stored language for which mergeDefaults returns false skips the write and
   // is returned as read.
   if(isUpDate){
     // The boolean from storeConfig is not checked here, so configBean is returned whether or not
     // the write succeeded.
     storeConfig(language,configBean);
   }
   return configBean;

 }

 /**
  * Stores a clone of params under the language, trying putLocal first and putShared only if
  * putLocal returns false. Because || short-circuits, a successful local put never reaches the
  * shared store. Returns true when either put reports success: putLocal false and putShared true
  * gives true, and both false gives false. A null params throws NullPointerException at the clone
  * call, before anything is stored.
  */
 public final boolean storeConfig(String language, MessageParams params)
 {
	 // The same clone object is passed to both puts, never params itself.
	 MessageParams configBean=params.clone();
	 if (getStore().putLocal(language, configBean) || getStore().putShared(language, configBean))
     {
       return true;
     }
     return false;
 }
 /**
  * Returns the localized parameters for one section and language, or null when loading fails. With
  * useCache true, a value already in the section cache ends the lookup. Otherwise, or on a miss,
  * the parameters come from loadConfig, are converted by toLocal, cloned and cached. Any exception
  * thrown while loading, converting or caching is logged and turns into a null result.
  */
 public final MessageParams loadLanguage(String section, String language, boolean useCache)
 {
   MessageParams languageParams = null;
   // "*" becomes "en" before the cache or store is consulted, so a wildcard request reads and
   // fills the same entries as "en". A null language throws NullPointerException here, outside the
   // try block.
   if (language.equals("*"))
   {
     language = "en";
   }
   // Assigned only inside the condition below; the && keeps the section cache from being read at
   // all when useCache is false.
   CaseInsensitiveCache cache;
   // A null section cache falls through to loading. These lookups sit outside the try, so an
   // exception from them reaches the caller instead of being logged.
   if (useCache && (cache = getSectionCache().get(section)) != null)
   {
     // getValue may also give null for a language not cached yet, which again leads to loading
     // below.
     languageParams = cache.getValue(language);
   }
   try
   {
     // Each step in the chain runs only while the one before gave non-null. A cache hit skips
     // loading entirely, and a null from loadConfig or toLocal returns null without touching the
     // cache. Example: loadLanguage("chat", "*", true) with no chat entry in the section cache
     // uses "en", gets null from the lookup, then loads, converts and caches the "en" parameters
     // under section chat.
     if (languageParams == null && (languageParams = loadConfig(language)) != null && (languageParams = toLocal(languageParams)) != null)
     {
       // The clone of the converted parameters is what gets stored.
       MessageParams i18nBean = languageParams.clone();
       // If the clone is null nothing is cached, and the null below becomes the result.
       if (i18nBean != null)
       {
         // A later cache hit returns the stored value as it is.
         // The built value is put into the context even when useCache is false; only the cache
         // read is skipped in that case.
         getSectionCache().put(section, language, i18nBean);
       }
       // The caller gets the same clone that went into the cache, not the object toLocal returned.
       languageParams = i18nBean;
     }
   }
   catch (Exception localException)
   {
     // Drops any partly built value so that every failure returns null.
     languageParams = null;
     // Logs the language and the exception text at level 2 through LogHub. The exception is not
     // rethrown, so callers see the failure only as a null result.
     LogHub.getInstance().log(new LogEvent(new LogSource(logger), "load language_" + language + "configuration error: " + localException, 2));
   }
   // null here means a caught failure or a step in the chain that gave null; a cached or freshly
   // built value comes back unchanged.
   return languageParams;

 }

}
