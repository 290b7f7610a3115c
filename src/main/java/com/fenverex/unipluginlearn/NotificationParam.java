package com.fenverex.unipluginlearn;

/**
 * Request shape parsed by fastjson from the JS option object and passed to FrontService as JSON,
 * so fields must stay public and serializable. Boxed fields left null mean the option is not
 * applied.
 */
public class NotificationParam {
	/* -------------------------------- 通知参数 --------------------------------*/
	/**
	 * 通知是否需要常驻后台。
	 */
	public boolean isFrontService;
	/**
	 * 通知ID号。如果是相同的ID的话，通知栏不会显示多个
	 */
	public Integer notificationId;

	/**
	 * 设置优先级。
	 * PRIORITY_MAX 重要而紧急的通知，通知用户这个事件是时间上紧迫的或者需要立即处理的。
	 * PRIORITY_HIGH 高优先级用于重要的通信内容，例如短消息或者聊天。
	 * PRIORITY_DEFAULT 默认优先级，用于没有特殊优先级分类的通知。
	 * PRIORITY_LOW 较低的优先级，用于更加长期性的信息提示，通知用户但是不是很紧急。
	 * PRIORITY_MIN 用于后台消息（例如天气或者位置信息）。最低优先级通知将只在状态栏显示图标，只有用户下拉通知抽屉才能看到内容。
	 * 默认是PRIORITY_HIGH
	 */
	public Integer priority = androidx.core.app.NotificationCompat.PRIORITY_HIGH;
	/**
	 * 设置小图标的文件路径
	 * 如果没指定，就直接用内部资源
	 */
	public String smallIcon;

	/**
	 * 大图标，展示在右侧的
	 */
	public String largeIcon;

	/**
	 * 小图标背景色。ARGB
	 */
	public int[] smallIconColorArr;

	/**
	 * 除指定重要程度外，安卓8之后必须还要设置通知频道（Notification Channel），否则无效
	 */
	/**
	 * channel的配置，默认值的意思是，“最重要的+可见的”，这样才可以在最顶部弹起
	 * 重要程度。默认是IMPORTANCE_HIGH
	 * channel渠道的ID号。只要ID号相同，就在同一个渠道中
	 * 另外即使没有这个参数，默认也会增加一个频道
	 * 你还可以根据频道ID在系统的设置中找到本应用对应渠道
	 * 渠道名称，用户可见
	 * 渠道的描述，用户可见
	 */
	public Integer channelPriority = android.app.NotificationManager.IMPORTANCE_HIGH;
	/**
	 * Channel settings below take effect only when a channel with this ID does not exist yet.
	 */
	public String channelId = "uniNotification1";
	public String channelName = "uniNotification";
	public String channelDesc = "Android端的Notification的Uni插件";

	/**
	 * 创建渠道时还可以设置震动路径。想要在通知弹起时候震动就要设置isVibration为true
	 * 毫秒为单位。要持续多久
	 */
	public Boolean isVibration = false;
	/**
	 * Used only when a new channel is created.
	 */
	public long[] vibrationPatternArr;
	/**
	 * 硬件提示灯，设置在渠道上
	 * 必须要用ARGB，所以[0, 130, 84, 202]就是100%透明度，R：130，G：84，B：202
	 */
	public int[] lightColorArr;

	/**
	 * 设置标题
	 */
	public String title;
	/**
	 * 设置正文
	 */
	public String text;
	/**
	 * 设置大文本样式展示
	 * 和<code>setStyle</code>这个样式不兼容，必须指定一种样式
	 */
	public String bigText;
	/**
	 * 设置大图样式展示
	 * 和<code>setStyle</code>这个样式不兼容，必须指定一种样式
	 */
	public String bigPicture;

	/**
	 * 多少条目的角标。
	 */
	public Integer badgeNumber;
	/**
	 * 设置组ID（暂未使用）
	 */
	public String group;
	/**
	 * 播放声音的音频文件路径
	 */
	public String sound;
	/**
	 * 指定跳转的activity
	 */
	public String toActivityName;

	/**
	 * 设置进度条最大值。当他不为null，说明需要显示进度条
	 */
	public Integer progressMax;
	public Integer progressCurrent = 0;
	public Boolean progressAnimation = false;

	/**
	 * 设置是否显示时间
	 */
	public Boolean isShowWhen;
	/**
	 * 设置显示的时间。System.currentTimeMillis()
	 */
	public Long when;

	/**
	 * 多少毫秒后自动消失
	 */
	public Long timeoutAfter;

	/*
	 * 类别可确保在“请勿打扰”模式下正确处理通知。
	 * 接受Notification的类别常量，比如CATEGORY_ALARM等
	 */
	public String category;

	/*
	 * inbox的样式
	 */
	public String[] inboxArr;

	/*
	 * media
	 */
	public boolean isMedia;
	/**
	 * Each row is the icon file path and the button label; it is required when isMedia is true.
	 */
	public String[][] btnArr;
	/*
	 * 取消指定的id号的通知
	 */
	public boolean isCancel;
	/*
	 * 取消全部的通知
	 */
	public boolean isCancelAll;
}
