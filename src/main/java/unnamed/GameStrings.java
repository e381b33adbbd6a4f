/*
 * Holds the game's fixed user-interface text as constant fields of an interface, so any class can
 * read them by name or by implementing the interface. Most fields are array literals of Vietnamese
 * labels in which a label's position is its only identifier, so reordering entries changes which
 * label an index lookup returns. Two-dimensional tables keep one menu or option set per row. Some
 * fields are filled by static methods of this interface, and the channel and caption titles come
 * from ScriptEntry.encodeSet or encodeGoto called with integer ids. All fields are assigned once,
 * in declaration order, when the interface is first initialized, and later fields such as
 * mainMenuItems read earlier ones.
 */
package unnamed;

/**
 * Static string tables used throughout the game.
 * Contains menu labels, UI text arrays, and formatted strings.
 */
public interface GameStrings {

    /**
     * Assigned from createLoadingTips, which returns twelve short category labels such as "n.vật"
     * and "n.vụ", not the loadingTips array. As the first field it is evaluated before any other
     * field is set, which works because that method reads no interface fields; a method that read
     * a later field here would see null.
     */
    String[] tabLabels = createLoadingTips();

    // ---- Loading tips / gameplay hints ----
    String[] loadingTips = {
        "Nút che người chơi giúp người chơi lựa chọn nhanh NPC",
        "ấn nút tắt cạnh  bản đồ nhỏ để hiện ra cửa sổ rút gọn",
        "Tổ đội giúp thực hiện nhiệm vụ dễ dàng",
        "Cân cốt ảnh hưởng giá trị sinh mệnh",
        "Linh lực ảnh hưởng giá trị pháp lực",
        "năng lượng ảnh hưởng vật công và vật phòng",
        "trí lực ảnh hưởng pháp công và pháp phòng",
        "nhanh nhẹn ảnh hưởng tốc độ ra đòn",
        "lúc game bị giật thử tắt hiệu ứng hiện thị trong thiết lập hệ thống",
        "Mỗi tăng 3lv nhận được 1 điểm kĩ năng thiên phú",
        "giao dịch PET phải bỏ vào túi càn khôn",
        "dùng thẻ cắm máy tăng thời gian cắm máy",
        "Mỗi ngày 0h thiết lập lại cắm máy,đừng lãng phí",
        "Chuồng PET đầy có thể gửi ở chỗ Vu Y",
        "Thế thân bảo bảo có thể giúp nhận được thêm kinh nghiệm",
        "Hảo hữu cao hơn mình 20lv nhận nuôi thế thân sẽ tiêu hao thời gian tu luyện 3 lần",
        "Mỗi nhân vật chỉ mang tối đa 6 túi đồ",
        "dùng bùa tăng lv túi để mở rộng ô trống túi đồ",
        "lv 10 trở lên có thể tham gia bang hội",
        "lv 30 trở lên có thể lập bang hội",
        "Kĩ năng bang hội có thể nhắc nhở thuộc tính nhân vật",
        "lv 20 trở xuống không thể PK",
        "Sư đồ tổ đội luyện lv sẽ có thêm kinh nghiệm",
        "đồ đệ tăng lv sư phụ cũng nhận được kinh nghiệm",
        "căn cứ đồ đệ xuất sư,sư phụ nhận được danh hiệu đặc biệt",
        "Mỗi bảng xếp hạng đều có điều kiện thấp nhất xếp hạng",
        "nguyên liệu sản xuất trang bị nhận được thông qua sưu tập hoặc gỡ trang bị",
        "nguyên liệu sản xuất thuốc nhận được thông qua trồng trọt cuộc sống",
        "tăng lv thần binh đề cao lv sử dụng thần binh,phải cẩn thận",
        "đánh quái hay pk chết sẽ bị mất tiền đồng hoặc kinh nghiệm",
        "tỉ thí thất bại không chịu phạt chết",
        "mỗi ngày có thể gặp hồ bán tiên bói 1 quẻ",
        "trang bị PET nhận được qua sinh sản",
        "tăng lv pháp bảo có xác suất nhận được kĩ năng pháp bảo ",
        "tăng lv pháp bảo có xác suất nhận được kĩ năng pháp bảo ",
        "lễ bao online ấn vào biểu tượng để nhận",
        "nhận Email đúng giờ,quá hạn sẽ bị xóa",
        "giám định trang bị thất bại có thể giám định lại",
        "Mỗi phút trong phòng luyện công nhận được 1 lần kinh nghiệm",
        "Thẻ luyện công tăng thời gian luyện công",
        "dùng bùa cường hóa nếu thất bại cũng không bị trừ lv cường hóa",
        "Kỵ tiêu hao bao nhiêu thể lực sẽ nhận được bấy nhiêu kinh nghiệm",
        "Tổ đội thiết lập đổ kim tỉ thí do đội trưởng mất và nhận kinh nghiệm",
        "cửa sổ tắt có thể dùng nhanh thuốc hồi huyết hồi lam",
        "cửa sổ tắt có thể tắt mở cắm máy",
        "cửa sổ tắt có thể hiện thị hoặc che nhanh hoặc người chơi",
        "cửa sổ tắt có thể mở thông báo hệ thống",
        "trúng trạng thái trào phúng có xác suất cưỡng chế trào phúng phổ thông tấn công",
        "tổn thương do tấn công chí mạng và max máu người bị tấn công có liên quan",
        "Tấn công xuyên thấu có thể xem thường phòng ngự tương ứng mức độ nhất đinh của đối phương",
        "người chơi bị niêm phong không thể đánh nhưng bị tấn công cũng không bị tổn thương",
        "tổn thương trúng độc chịu ảnh hưởng phòng ngự đối phương và bản thân tấn công",
        "tu luyện pháp bảo tăng lv pháp bảo",
        "hợp thành thuộc tính pháp bảo với độ phù hợp pháp bảo có liên quan",
        "như ý bảo bảo có thể dùng luyện hóa PET",
        "trạng thái của nhiều con cùng loại chỉ có con hiệu quả lớn nhất mới có tác dụng"
    };

    /**
     * Two rows of four names. heroDescriptions has the same shape, and each of its entries starts
     * with the name at the same position, so heroNames[1][2] and heroDescriptions[1][2] both refer
     * to Lãnh Lăng Phong.
     */
    String[][] heroNames = {
        {"Thẩm Lăng Vi", "Liễu Tố Sam", "Mộ Tịch Dao", "Độc Cô Nguyệt"},
        {"Diệp Hạo Hiên", "Tần Vũ Trạch", "Lãnh Lăng Phong", "Tiêu Mộc Vân"}
    };

    /**
     * Every entry keeps a literal "|02" prefix and separates the name from the text with a
     * full-width colon '：', not an ASCII colon, so splitting on ':' finds nothing.
     */
    String[][] heroDescriptions = {
        {
            "|02Thẩm Lăng Vi：Tuy là nữ,nhưng gặp chuyện thì cứng rắn,khí lực mạnh mẽ,là đối tượng có thể dựa vào trong đồng đội.",
            "|02Liễu Tố Sam：đa cảm,học nghề y chữa bệnh cho thiên hạ,có thiên phú về y học.",
            "|02Mộ Tịch Dao：Vẻ ngoài lãng mạn,nhưng đạo pháp cao thâm,cổ quái ngổ ngáo làm khổ nhiều người.",
            "|02Độc Cô Nguyệt：Ít lời,có học vấn về kỹ năng tu luyện cao,xuất chiêu làm đối thủ thương nặng"
        },
        {
            "|02Diệp Hạo Hiên：Truyền thừa của Cự Linh Thần,luyện được mình đồng da sắt,thật thà,cương chính.",
            "|02Tần Vũ Trạch：Bảy tuổi thông hiểu kinh sách,biệt hiệu thần đồnggiỏi y thuật,lắm mưu kế.",
            "|02Lãnh Lăng Phong：Đạo pháp vượt trội,nhưng tính cách ngang ngược,luôn nhìn đời bằng nửa con mắt.",
            "|02Tiêu Mộc Vân：Võ thuật hơn người,luôn tìm tòi,hoc hỏi,giúp yếu đánh mạnh,hành hiệp trượng nghĩa."
        }
    };

    /**
     * Five entries. Each contains exactly one full-width colon, so splitting on '：' gives the stat
     * name followed by its effect.
     */
    String[] attributeBonusTexts = {
        "Cân cốt：tăng max sinh mệnh",
        "Linh Lực：tăng max pháp lực",
        "Sức mạnh：tăng công kích vl,và độ chính xác",
        "Trí lực：tăng công kích pháp thuật",
        "Nhanh nhẹn：tăng tốc độ xuất chiêu và né tránh"
    };

    /**
     * Each row is one option group. Index 0 holds the label ending in '：' and the later indices
     * hold the choices, so a row has length minus one choices: race 4, gender 2, character 3, hair
     * and face 5 each. A zero-based choice k sits at index k+1; for example hair style "2" (k = 1)
     * is at [3][2].
     */
    String[][] characterCreationOptions = {
        {"Chủng Tộc：", "Tiên", "nhân", "Yêu", "Qủy"},
        {"Giới tính：", "Nữ", "Nam"},
        {"Nhân Vật：", "T", "N", "D"},
        {"kiểu tóc：", "1", "2", "3", "4", "5"},
        {"kiểu mặt：", "1", "2", "3", "4", "5"}
    };

    /**
     * Six status words from createStatusLabels, ordered from Mở mới to bảo dưỡng.
     */
    String[] statusLabels = createStatusLabels();

    /**
     * Three labels from createTrafficLabels; the third is a total play-time label rather than a
     * traffic one.
     */
    String[] trafficLabels = createTrafficLabels();

    /**
     * Four action labels from createReplyOptions, in the order listed there.
     */
    String[] replyOptions = createReplyOptions();

    String[] mailOptions = {
        "Gửi email", "Người nhận", "Hủy vật phẩm", "Hủy tiền đồng"
    };

    String[][] itemMenuActions = {
        {"Kiểm tra", "Gỡ bỏ"},
        {"Trang bị", "Kiểm tra", "di đô\u0323ng ", "Vứt bỏ"},
        {"Kiểm tra", "Vứt bỏ"},
        {"Sử dụng", "Kiểm tra", "di đô\u0323ng ", "Vứt bỏ"},
        {"Mở", "Kiểm tra", "Vứt bỏ"},
        {"Kiểm tra", "di đô\u0323ng ", "Vứt bỏ"},
        {"Nhốt PET", "Kiểm tra", "di đô\u0323ng ", "Vứt bỏ"},
        {"Lấy PET", "Kiểm tra", "di đô\u0323ng ", "Vứt bỏ"}
    };

    /**
     * Five entries. playerMenuActions shares four of these labels at different positions; for
     * example Mời tổ đội is index 2 here and index 3 there.
     */
    String[] friendMenuActions = {
        "Chat", "Thêm hảo hữu", "Mời tổ đội", "Kiểm tra người chơi", "thêm vào blacklist"
    };

    String[] playerMenuActions = {
        "Chat", "Giao dịch", "Thêm hảo hữu", "Mời tổ đội", "Kiểm tra người chơi", "Cọ xát", "PK"
    };

    /**
     * Nine rows. Rows 0 to 5 and row 7 hold the same seven entries. Row 6 drops the leading Đưa
     * tin, which moves every later entry down by one, so Chat is index 2 in row 0 but index 1 in
     * row 6. Row 8 holds only Kiểm tra người chơi. Each row is its own array, so editing one
     * leaves the identical-looking rows unchanged.
     */
    String[][] playerContextMenus = {
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Đưa tin", "Kiểm tra", "Chat", "Kiểm tra người chơi", "Mời tổ đội", "Thêm hảo hữu", "thêm vào blacklist"},
        {"Kiểm tra người chơi"}
    };

    // ---- UI Labels ----
    String chatChannelTitle = ScriptEntry.encodeSet(10120);
    /**
     * Each title is computed once, during interface initialization, by calling
     * ScriptEntry.encodeSet with an integer id. If such a call throws, initialization fails with
     * ExceptionInInitializerError and later uses of this interface fail as well.
     */
    String guildChannelTitle = ScriptEntry.encodeSet(10280);
    String worldChannelTitle = ScriptEntry.encodeSet(10183);
    String teamChannelTitle = ScriptEntry.encodeSet(10205);
    /**
     * Unlike its neighbours, this title comes from ScriptEntry.encodeGoto with a small argument
     * instead of encodeSet; helpCaption is built the same way.
     */
    String systemChannelTitle = ScriptEntry.encodeGoto(9);
    String privateChannelTitle = ScriptEntry.encodeSet(10180);
    String mailTitle = ScriptEntry.encodeSet(10017);
    String friendTitle = ScriptEntry.encodeSet(10108);
    String tradeTitle = ScriptEntry.encodeSet(10162);
    String petTitle = ScriptEntry.encodeSet(10203);
    String bagTitle = ScriptEntry.encodeSet(10261);
    String weaponTitle = ScriptEntry.encodeSet(10737);
    String dungeonTitle = ScriptEntry.encodeSet(10262);
    /**
     * Filled by createDefaultCaption. It must stay declared above mainMenuItems and
     * shortMenuItems, because reading an interface field by simple name before its declaration is
     * a compile-time error.
     */
    String defaultCaption = createDefaultCaption();
    String helpCaption = ScriptEntry.encodeGoto(7);
    /**
     * Filled by createVersionCaption, whose result comes from ScriptEntry.encodeSet(10101).
     */
    String versionCaption = createVersionCaption();

    /**
     * Built from the title fields above, so it captures their values when this array is created.
     * The guild and chat titles, plus one further encodeSet result, get the literal suffix "&10"
     * appended. Because of that suffix, an equality search for guildChannelTitle will not match
     * index 1.
     */
    String[] mainMenuItems = {
        defaultCaption,
        guildChannelTitle + "&10",
        privateChannelTitle,
        chatChannelTitle + "&10",
        mailTitle,
        ScriptEntry.encodeSet(10075) + "&10",
        ScriptEntry.encodeSet(10076)
    };

    /**
     * Shares defaultCaption at index 0 with mainMenuItems. Of the two menus, only this one
     * references worldChannelTitle, and only mainMenuItems references guildChannelTitle.
     */
    String[] shortMenuItems = {
        defaultCaption, privateChannelTitle, chatChannelTitle + "&10", mailTitle, worldChannelTitle
    };

    /**
     * Twelve names in fixed order, from Mũ sắt at index 0 to Trang phục at index 11.
     * weaponArmorRingSlots is a separate three-entry list that does not follow these indices: its
     * Vũ khí is at index 0, while Vũ Khí here is at index 3 and capitalized differently.
     */
    String[] equipmentSlots = {
        "Mũ sắt", "Hạng Liên", "Y phục", "Vũ Khí", "Giới chỉ", "Hộ Uyển",
        "Găng tay", "Áo khoác", "Quần", "Giày", "Pháp bảo", "Trang phục"
    };

    /**
     * Six tab names from createChatChannelTabs.
     */
    String[] chatChannelTabs = createChatChannelTabs();
    String[] reportTypes = {"BUG", "Kiến nghị", "Nghi vấn"};

    /**
     * Seven labels. Index 0 has a trailing space that the others lack, and index 6, Thần binh,
     * drops the Phẩm chất wording.
     */
    String[] qualityLabels = {
        "Phẩm chất trắng ", "Phẩm chất Xanh", "Phẩm chất Lam", "Phẩm chất Tím", "Phẩm chất vàng", "Phẩm chất vàng tối", "Thần binh"
    };

    String[] currencyTypes = {"Tiền đồng", "Nguyên bản"};

    /**
     * Five duration choices, each carrying its fee inside the text, so reading a duration or fee
     * as a number means parsing the string. Spacing varies: index 3 has no space before tiếng, and
     * only indices 3 and 4 put a space before Tiền đồng.
     */
    String[] languageCourseOptions = {
        "3 tiếng(phí thủ tục 50Tiền đồng)",
        "7 tiếng(phí thủ tục 100Tiền đồng)",
        "12 tiếng(phí thủ tục 150Tiền đồng)",
        "24tiếng(phí thủ tục 280 Tiền đồng)",
        "72 tiếng(phí thủ tục 400 Tiền đồng)"
    };

    /**
     * addCheckActions, addCheckActionsAlt and addCheckActionsAlt2 have equal contents but are
     * three distinct arrays. Interface fields are final only as references, so writing an element
     * of one changes that array for every reader and leaves the other two alone.
     */
    String[] addCheckActions = {"Thêm", "Kiểm tra"};
    String[] pointTypes = {"n.vật", "phối điểm"};
    String[] taskTypes = {"n.vụ"};
    String[] bagLabels = {"túi đồ", "túi đồ"};
    String[] skillOrItemTypes = {"n.vật", "kỹ năng"};
    String[] petLabels = {"PET", "PET"};
    String[] statColumns = {"Tên", "Tọa độ", "Thuộc tính"};
    String[] addCheckActionsAlt = {"Thêm", "Kiểm tra"};

    /**
     * Six category names from createAchievementCategories.
     */
    String[] achievementCategories = createAchievementCategories();

    String[] shelfActions = {"gỡ khỏi quầy", "Kiểm tra"};
    String[] receiveActions = {"Nhận", "Kiểm tra"};
    String[] auctionActions = {"Bán đấu giá", "Giá không mặc cả", "Kiểm tra", "Tự đặt"};
    String[] itemCategories = {"Trang bị", "PET", "Cái khác"};

    /**
     * Two modes from createJoinModes: running alone at index 0 and as a team at index 1.
     */
    String[] joinModes = createJoinModes();
    /**
     * Filled by createServerTypes, which yields the strings wap and net.
     */
    String[] serverTypes = createServerTypes();
    String[] startStopOptions = {"Khởi động", "Tắt"};

    String[] graphicsOptions = {"Liên kết mạng", "Âm thanh game", "Hiệu ứng hình ảnh"};
    String[] navigateOptions = {"Tìm đường", "Đưa"};

    /**
     * Three rows of 2, 3 and 6 entries. Kiểm tra is index 2 in row 1, but row 2 has no plain Kiểm
     * tra; its check action is Kiểm tra thông tin at index 3.
     */
    String[][] guildActions = {
        {"Xin ra nhập", "Kiểm tra cụ thể"},
        {"Đồng ý", "Từ chối", "Kiểm tra"},
        {"Nhận chức và từ chức", "Đuổi khỏi bang hội", "Rời  khỏi bang hội", "Kiểm tra thông tin", "Chuyển nhượng bang chủ", "Thêm hảo hữu"}
    };

    String[] learnActions = {"học", "Kiểm tra"};
    String[] removeGemAction = {"Gỡ bảo thạch"};
    String[] addItemActions = {"Thêm Trang bị", "Thêm Bùa Gỡ "};
    String[] addCheckActionsAlt2 = {"Thêm", "Kiểm tra"};
    String[] removeCheckActions = {"gỡ", "Kiểm tra"};
    String[] openCheckActions = {"Mở", "Kiểm tra"};
    String[] checkAction = {"Kiểm tra"};
    String[] repairActions = {"Sửa", "Kiểm tra"};
    String[] openAddCheckActions = {"Mở", "Thêm", "Kiểm tra"};
    String[] sendSellActions = {"Gửi bán", "Kiểm tra"};
    /**
     * This array and cultivationActions differ only in the last entry, Kết thúc tu luyện versus Tu
     * luyện. equipCultivationEndActions and equipCultivationActions pair the same way at index 4.
     */
    String[] cultivationEndActions = {"Kiểm tra", "gỡ", "Kết thúc tu luyện"};
    String[] cultivationActions = {"Kiểm tra", "gỡ", "Tu luyện"};
    String[] equipCultivationEndActions = {"Trang bị", "Kiểm tra", "Di chuyển", "Vứt bỏ", "Kết thúc tu luyện"};
    String[] equipCultivationActions = {"Trang bị", "Kiểm tra", "Di chuyển", "Vứt bỏ", "Tu luyện"};
    String[] moveDropActions = {"Kiểm tra", "Di chuyển", "Vứt bỏ"};

    /**
     * Twelve operations, matching the twelve rows of enhanceSubOptions index for index. For
     * example, index 4, Cường hóa, lines up with the row that adds a Cường hóa thạch.
     */
    String[] enhanceOptions = {
        "giám định", "Nạm", "Đục lỗ", "Tinh luyện", "Cường hóa",
        "Tinh luyện bảo thạch hợp thành", "Cường hóa bảo thạch hợp thành",
        "bảo thạch hợp thành", "tháo Trang bị", "Thần binh tăng lv",
        "Sửa đặc biệt", "thêm độ bền"
    };

    /**
     * Rows have three entries except the last two, which have two. Rows 5 to 7 repeat their first
     * entry. Some strings carry trailing spaces or lack a space (Thêm bảothạch), so exact-text
     * comparison with similar labels elsewhere fails.
     */
    String[][] enhanceSubOptions = {
        {"Thêm Trang bị", "Thêm bùa giám định", "Thêm bùa may mắn"},
        {"Thêm trang bị", "Thêm bảo thạch", "Thêm Nạm bùa"},
        {"Thêm Trang bị", "Thêm kim cương toản", "Thêm bùa may mắn"},
        {"Thêm Trang bị", "Thêm Tinh luyện thạch", "Thêm bùa Tinh luyện"},
        {"Thêm Trang bị", "Thêm Cường hóa thạch", "Thêm bùa hộ mệnh Cường hóa "},
        {"Thêm Tinh luyện thạch", "Thêm Tinh luyện thạch", "Thêm bùa may mắn"},
        {"Thêm Cường hóa thạch", "Thêm Cường hóa thạch", "Thêm bùa may mắn"},
        {"Thêm bảothạch", "Thêm bảothạch", "Thêm bùa may mắn "},
        {"tháo làm nguyên liệu Trang bị Nhân vật", "tháo làm nguyên liệu Trang bị PET ", "tháo để Cường hóa,cải thiện nguyên liệu"},
        {"Thêm thần binh", "Thêm Hồng Mông Thạch", "Thêm bùa bảo để"},
        {"Thêm Trang bị", "Thêm thép nham thạch"},
        {"Thêm Trang bị", "Thêm quang mang thạch"}
    };

    String[] chooseRemoveCheckActions = {"lựa chọn", "gỡ", "Kiểm tra"};
    String[] timeCountCostLabels = {"Thời gian", "số lần", "chi phí"};
    String[] withdrawCheckActions = {"lấy ra", "Kiểm tra"};
    String[] depositCheckActions = {"gửi vào", "Kiểm tra"};
    String[] openCheckActionsAd = {"Mở", "Kiểm tra"};

    /**
     * Filled by createLoginOptions, which yields Mua and Kiểm tra.
     */
    String[] loginOptions = createLoginOptions();

    String[] sellCheckActions = {"Bán", "Kiểm tra"};
    String[] openOutCheckActions = {"Mở ra", "Kiểm tra"};
    String[] weaponArmorRingSlots = {"Vũ khí", "Hộ Giáp", "Hạng Quyển"};
    String[] swapRemoveCheckActions = {"Đổi", "Tháo ra", "Kiểm tra"};
    String[] equipCheckActions = {"Trang bị", "Kiểm tra"};
    /**
     * Three column names from createPetFields: Tên, lv and trạng thái.
     */
    String[] petFields = createPetFields();
    String[] sendPetCheckActions = {"gửi nuôi", "Kiểm tra"};
    String[] retrievePetCheckActions = {"Lấy lại", "Kiểm tra"};

    /**
     * Rows of three, one and one entries. Row 2 is the single string Kiểm traBang hội, with no
     * space between the words.
     */
    String[][] friendCheckOptions = {
        {"Kiểm tra", "Chat", "Thêm hảo hữu"},
        {"Kiểm tra PET"},
        {"Kiểm traBang hội"}
    };

    String[] characterLoginActions = {"Nhân vật đăng nhập", "xóa nhân vật"};
    String[] cultivationOptions = {"Bạn được chu cấp", "Tự động tu luyện", "Dừng tu luyện", "Lấy kinh nghiệm", "Nạp"};
    String[] sendBackOption = {"Đuổi về"};
    String[] servantOptions = {"Thế thân của tôi", "Thế thân được chu cấp"};
    String[] lockCheckActions = {"Thêm khóa", "Kiểm tra"};
    String[] unlockCheckActions = {"Tháo khóa", "Kiểm tra"};
    String[] functionResultDescLabels = {"Công năng", "Kết quả", "Thuyết minh"};
    String[] leaveCheckActions = {"Kiểm tra", "Rời khỏi"};
    String[] openPanelCheckActions = {"Kiểm tra", "Mở ra"};
    String[] addToCheckActions = {"Kiểm tra", "Thêm vào"};

    String[] shortcutOptions = {"Săn bắt từ xa", "Kho PET", "Tiền Trang từ xa", "Thương điếm bên người", "Lễ bao mỗi ngày", "List đặc quyền"};
    String[] petSendRetrieveActions = {"gửi nuôi", "Lấy lại"};
    String[] equipmentCategories = {"Trang bị", "Linh Thạch", "Linh Dược", "PET", "Giúp đõ"};
    String[] buyCheckRechargeActions = {"Mua", "Kiểm tra", "Nạp"};
    String[] openOutCheckActionsB = {"Mở ra", "Kiểm tra"};
    /**
     * Three labels from createMarketSections, each ending in PET.
     */
    String[] marketSections = createMarketSections();

    /**
     * Two column headers; index 0 joins Trạng thái and Tên with no space.
     */
    String[] statusTimeLabels = {"Trạng tháiTên", "Thời gian còn lại"};
    String[] territoryActions = {"Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi"};
    /**
     * Ten board names in fixed order, from the level board at index 0 to the guild board at index
     * 9. Only index 0 starts with a lowercase bảng.
     */
    String[] rankingBoardNames = {
        "bảng xếp hạng lv",
        "Bảng xếp hạng tài sản",
        "Bảng xếp hạng tội ác",
        "Bảng xếp hạng sức hút",
        "Bảng xếp hạng chiến tích",
        "Bảng xếp hạng đấu trường",
        "Bảng xếp hạng thành tựu",
        "Bảng xếp hạng PET",
        "Bảng xếp hạng trang bị",
        "Bảng xếp hạng bang hội"
    };

    // ---- Factory methods for compound/complex entries ----

    static String[] createLoadingTips() {
        String[] spare = {"thần tốc game ", "đăng nhập game", "Đăng kí tài khoản", "Thiết lập game", "Về game", "Thoát game"};
        // The array initializer runs on every call, so tabLabels keeps one instance and any later
        // call returns a separate array with the same twelve entries.
        String[] tips = {"n.vật", "thư", "sư đồ", "chat", "PET", "xã giao", "map", "đội ngũ", "túi đồ", "bang hội", "hệ thống", "n.vụ"};
        return tips;
    }

    static String[] createStatusLabels() {
        String[] spare1 = {"Tài khoản：", "mật khẩu：", "đăng nhập game", "Đăng kí tài khoản", "Đổi mật khẩu", "Thiết lập game"};
        // Returns six entries in fixed order, and builds a new array on each call.
        String[] statuses = {"Mở mới", "trôi chảy", "Tốt", "Bận", "đầy", "bảo dưỡng"};
        return statuses;
    }

    static String[] createTrafficLabels() {
        byte[][] codeTable = {{0, 1, 2, 3, 4, 5, 6, 7}, {0, 1, 2, 4, 6}};
        // All three labels end with an ASCII colon, unlike the full-width colons used in
        // heroDescriptions and characterCreationOptions.
        String[] labels = {"Gửi lưu lượng:", "Nhận lưu lượng:", "Tổng thời gian dùng game:"};
        return labels;
    }

    static String[] createReplyOptions() {
        String[] spare2 = {"Ta đi ngay.", "Đúng vậy."};
        String[] spare3 = {"｜04Tổn hại", "｜03Phổ thông（trắng）", "｜07hạ phẩm (xanh)）", "｜05trung phẩm (lam)", "｜09thượng phẩm (tím)", "｜08tiên phẩm (cam)", "｜11thần phẩm (vàng nhạ)"};
        String[] spare4 = {"Long Ngâm Kiếm Khách", "Tam Thanh Pháp Sư", "Vạn Biến Qủy Đạo", "Lao Sơn Đạo Sĩ", "Thiết Y Lực Sĩ", "Hồi Xuân Dược Sư", "Huyền Y Thích Khách", "Thần Mộc Khống Phù Sư"};
        String[] spare5 = {"[|1] |01Đen", "[|2] |02trắng", "[|3] |03Đỏ", "[|4] |04Lam", "[|5] |05Vàng", "[|6] |06Xanh"};
        // Builds the returned array inline; like the other methods here, it gives a new array on
        // each call.
        return new String[]{"Trả lời", "Lĩnh", "Xóa", "Thêm hảo hữu"};
    }

    static String createDefaultCaption() {
        String spare = ScriptEntry.encodeSet(10262);
        // The result becomes defaultCaption, which index 0 of both mainMenuItems and
        // shortMenuItems then shares.
        return ScriptEntry.encodeGoto(0);
    }

    static String createVersionCaption() {
        String spare = ScriptEntry.encodeSet(10091);
        String spare1 = ScriptEntry.encodeSet(10185);
        String spare2 = ScriptEntry.encodeSet(10017);
        // The returned value becomes versionCaption once the interface is initialized.
        return ScriptEntry.encodeSet(10101);
    }

    static String[] createChatChannelTabs() {
        String[] spare6 = {"Không giỏi～!", "Dám ra tay mạnh chút～!", "Lừa đảo～！Cũng may ta đỡ được!", "Defense hiểu không?"};
        String[] spare7 = {"Giết,ra tay nặng thế!", "bị đánh mất trứng rồi～", "Lừa đảo～đánh ta ghê quá！", "ai yo～", "Má mày～", "ta gọi thủ lĩnh sơn dương đánh ngươi～", "be～be～"};
        // Six tab names, from Khu vực at index 0 to Chat at index 5.
        return new String[]{"Khu vực", "Thế giới", "Trận hình", "Bang hội", "Đồng đội", "Chat"};
    }

    static String[] createAchievementCategories() {
        String[] spare8 = {"Sử dụng", "Kiểm tra"};
        // Six achievement category names, starting with Bình thường.
        return new String[]{"Bình thường", "Quan hệ xã hội", "Nhiệm vụ", "Chiến tích", "Phụ bản", "Danh dự"};
    }

    static String[] createJoinModes() {
        String[] spare9 = {"Vào", "Trang trên", "Trang dưới"};
        String[] spare10 = {"Vào", "Trang dưới"};
        String[] spare11 = {"Vào", "Trang trên"};
        // Takes no input and reads no fields, so it gives the same two entries whenever it runs.
        return new String[]{"1 mình chạy", "Tổ đội chạy"};
    }

    static String[] createServerTypes() {
        String[][] spare12 = {
            {"Tấn công", "Kĩ năng", "Đạo cụ", "Bắt", "Phòng ngự", "Kêu gọi", "chạy", "Tự động"},
            {"Tấn công", "Kĩ năng", "Đạo cụ", "Phòng ngự", "chạy"}
        };
        // Returns lowercase literals; String.equals against them is case-sensitive, so "WAP" would
        // not match index 0.
        return new String[]{"wap", "net"};
    }

    static String[] createLoginOptions() {
        String[] spare13 = {"đăng nhập game", "đăng nhập tài khoản", "Đổi mật khẩu", "Thiết lập game"};
        String[] spare14 = {"Đăng nhập nhanh", "đăng nhập game", "Đăng kí tài khoản", "Thiết lập game", "Về game", "Thoát game"};
        String[] spare15 = {"Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang trước", "Trang sau"};
        String[] spare16 = {"Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang sau"};
        String[] spare17 = {"Sử dụng", "Giành được", "Kiểm tra", "Khai hoang", "Rời khỏi", "Trang trước"};
        String[] spare18 = {"Khai hoang"};
        // The result has the same contents as the first two entries of buyCheckRechargeActions but
        // is a distinct array.
        return new String[]{"Mua", "Kiểm tra"};
    }

    static String[] createPetFields() {
        String[] spare19 = {"Dã", "sinh"};
        String[] spare20 = {"Bảo", "Bảo"};
        String[] spare21 = {"Đời", "2"};
        String[] spare22 = {"Mua", "Kiểm tra"};
        // Reads no interface fields, so its position in initialization order does not affect its
        // result.
        return new String[]{"Tên", "lv", "trạng thái"};
    }

    static String[] createMarketSections() {
        String[] spare23 = {"Khu bán chạy", "Khu giá ưu đãi", "Khu Nguyên Bảo", "Khu Thông Bảo", "Khu Miêu Sát"};
        // Returns three labels: Phối điểm PET, Thông tin PET and Đánh giá PET.
        return new String[]{"Phối điểm PET", "Thông tin PET", "Đánh giá PET"};
    }
}
