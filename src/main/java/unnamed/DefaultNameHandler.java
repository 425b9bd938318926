/*
 * Answers a language request by echoing the caller's parameters back, merged with the group
 * translator's strings for the section in "ndn" and the language in "n". Connections that fail
 * authentication get nothing.
 */
package unnamed;

public class DefaultNameHandler extends BaseService {

    public DefaultNameHandler(AbstractMessageAuthenticator context) {

        super(context);
    }

    public final void handle(Connection conn, Object params) {

        MessageParams p = (MessageParams) params;

        ClientSession session;
        if ((session = this.context.authenticate(conn, p)) == null) return;

        Group server = session.getServer();
        String section = p.get("ndn").getValue(); // 指定区段 (section)

        String language = p.get("n").getValue();
        MessageParams target = p.clone();

        // 搜寻语言档
        MessageParams languages;
        // When no language set loads, the plain echo is still sent.
        if ((languages = server.getTranslator().loadLanguage(section, language,
            true)) != null)
            target.putAll(languages.clone());

        session.sendIfConnected(target);
    }
}
