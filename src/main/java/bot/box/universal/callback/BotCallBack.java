/*
 * Callback that delivers one Insta media result to whoever registered it.
 */
package bot.box.universal.callback;

import bot.box.universal.pojo.Insta;

public interface BotCallBack {

    public void onMediaResult(Insta mediaInstaResult);
}
