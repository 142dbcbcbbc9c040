package bot.box.universal.pojo;

/**
 * Result type of BotCallBack; nothing reads a member of it.
 */
public class Insta {
}
