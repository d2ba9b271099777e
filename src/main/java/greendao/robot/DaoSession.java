/*
 * Gives one unit of work its own set of DAOs, one per entity type, each backed by a private copy
 * of the DaoMaster's config. For each entity type, the constructor clones the shared config and
 * gives the clone an identity scope of the requested type. It then builds the DAO on that clone
 * and registers it under its entity class, so the base class can route generic calls such as
 * insert or load to the right DAO. Entities cached by one session are not seen by another, because
 * the scopes live in the clones. clear empties every cache without touching the database.
 */
package greendao.robot;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are the per-session DaoConfig copies. Each one holds the identity scope its DAO caches
     * entities in, which clear empties.
     */
    private final DaoConfig audioDownloadDaoConfig;
    private final DaoConfig audioRecordDaoConfig;
    private final DaoConfig audioRecordForPointDaoConfig;
    private final DaoConfig bookInfoDaoConfig;
    private final DaoConfig bookMissionDaoConfig;
    private final DaoConfig bookReadDaoConfig;
    private final DaoConfig bookShelfDaoConfig;
    private final DaoConfig bookTaskDaoConfig;
    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig contestAnswerDaoConfig;
    private final DaoConfig contestRecordDaoConfig;
    private final DaoConfig experienceDaoConfig;
    private final DaoConfig newRecommendReadRecordDaoConfig;
    private final DaoConfig paperAnswerDaoConfig;
    private final DaoConfig paperQuestionDaoConfig;
    private final DaoConfig randomPaperDaoConfig;
    private final DaoConfig readPositionDaoConfig;
    private final DaoConfig readRecordDaoConfig;
    private final DaoConfig readRecordLogDaoConfig;
    private final DaoConfig redDotDaoConfig;
    private final DaoConfig splashInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    /**
     * Holds one DAO per entity type, each built once in the constructor; the getters below return
     * these same instances for the whole session.
     */
    private final AudioDownloadDao audioDownloadDao;
    private final AudioRecordDao audioRecordDao;
    private final AudioRecordForPointDao audioRecordForPointDao;
    private final BookInfoDao bookInfoDao;
    private final BookMissionDao bookMissionDao;
    private final BookReadDao bookReadDao;
    private final BookShelfDao bookShelfDao;
    private final BookTaskDao bookTaskDao;
    private final ChatMessageDao chatMessageDao;
    private final ContestAnswerDao contestAnswerDao;
    private final ContestRecordDao contestRecordDao;
    private final ExperienceDao experienceDao;
    private final NewRecommendReadRecordDao newRecommendReadRecordDao;
    private final PaperAnswerDao paperAnswerDao;
    private final PaperQuestionDao paperQuestionDao;
    private final RandomPaperDao randomPaperDao;
    private final ReadPositionDao readPositionDao;
    private final ReadRecordDao readRecordDao;
    private final ReadRecordLogDao readRecordLogDao;
    private final RedDotDao redDotDao;
    private final SplashInfoDao splashInfoDao;
    private final UserDao userDao;

    /**
     * daoConfigMap comes from DaoMaster and must hold an entry for each of the 22 DAO classes. A
     * missing entry makes get return null, and the clone call then throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
                DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next out of the master's shared config, so each
        // session gets its own cache instead of sharing one.
        audioDownloadDaoConfig = daoConfigMap.get(AudioDownloadDao.class).clone();
        // Must run before the matching DAO is built, because the DAO takes its identity scope from
        // the config when it is constructed.
        audioDownloadDaoConfig.initIdentityScope(type);

        audioRecordDaoConfig = daoConfigMap.get(AudioRecordDao.class).clone();
        audioRecordDaoConfig.initIdentityScope(type);

        audioRecordForPointDaoConfig = daoConfigMap.get(AudioRecordForPointDao.class).clone();
        audioRecordForPointDaoConfig.initIdentityScope(type);

        bookInfoDaoConfig = daoConfigMap.get(BookInfoDao.class).clone();
        bookInfoDaoConfig.initIdentityScope(type);

        bookMissionDaoConfig = daoConfigMap.get(BookMissionDao.class).clone();
        bookMissionDaoConfig.initIdentityScope(type);

        bookReadDaoConfig = daoConfigMap.get(BookReadDao.class).clone();
        bookReadDaoConfig.initIdentityScope(type);

        bookShelfDaoConfig = daoConfigMap.get(BookShelfDao.class).clone();
        bookShelfDaoConfig.initIdentityScope(type);

        bookTaskDaoConfig = daoConfigMap.get(BookTaskDao.class).clone();
        bookTaskDaoConfig.initIdentityScope(type);

        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        contestAnswerDaoConfig = daoConfigMap.get(ContestAnswerDao.class).clone();
        contestAnswerDaoConfig.initIdentityScope(type);

        contestRecordDaoConfig = daoConfigMap.get(ContestRecordDao.class).clone();
        contestRecordDaoConfig.initIdentityScope(type);

        experienceDaoConfig = daoConfigMap.get(ExperienceDao.class).clone();
        experienceDaoConfig.initIdentityScope(type);

        newRecommendReadRecordDaoConfig = daoConfigMap.get(NewRecommendReadRecordDao.class).clone();
        newRecommendReadRecordDaoConfig.initIdentityScope(type);

        paperAnswerDaoConfig = daoConfigMap.get(PaperAnswerDao.class).clone();
        paperAnswerDaoConfig.initIdentityScope(type);

        paperQuestionDaoConfig = daoConfigMap.get(PaperQuestionDao.class).clone();
        paperQuestionDaoConfig.initIdentityScope(type);

        randomPaperDaoConfig = daoConfigMap.get(RandomPaperDao.class).clone();
        randomPaperDaoConfig.initIdentityScope(type);

        readPositionDaoConfig = daoConfigMap.get(ReadPositionDao.class).clone();
        readPositionDaoConfig.initIdentityScope(type);

        readRecordDaoConfig = daoConfigMap.get(ReadRecordDao.class).clone();
        readRecordDaoConfig.initIdentityScope(type);

        readRecordLogDaoConfig = daoConfigMap.get(ReadRecordLogDao.class).clone();
        readRecordLogDaoConfig.initIdentityScope(type);

        redDotDaoConfig = daoConfigMap.get(RedDotDao.class).clone();
        redDotDaoConfig.initIdentityScope(type);

        splashInfoDaoConfig = daoConfigMap.get(SplashInfoDao.class).clone();
        splashInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // Each DAO receives its own config clone and this session. All configs are prepared above
        // first, so every DAO starts with its identity scope in place.
        audioDownloadDao = new AudioDownloadDao(audioDownloadDaoConfig, this);
        audioRecordDao = new AudioRecordDao(audioRecordDaoConfig, this);
        audioRecordForPointDao = new AudioRecordForPointDao(audioRecordForPointDaoConfig, this);
        bookInfoDao = new BookInfoDao(bookInfoDaoConfig, this);
        bookMissionDao = new BookMissionDao(bookMissionDaoConfig, this);
        bookReadDao = new BookReadDao(bookReadDaoConfig, this);
        bookShelfDao = new BookShelfDao(bookShelfDaoConfig, this);
        bookTaskDao = new BookTaskDao(bookTaskDaoConfig, this);
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        contestAnswerDao = new ContestAnswerDao(contestAnswerDaoConfig, this);
        contestRecordDao = new ContestRecordDao(contestRecordDaoConfig, this);
        experienceDao = new ExperienceDao(experienceDaoConfig, this);
        newRecommendReadRecordDao = new NewRecommendReadRecordDao(newRecommendReadRecordDaoConfig, this);
        paperAnswerDao = new PaperAnswerDao(paperAnswerDaoConfig, this);
        paperQuestionDao = new PaperQuestionDao(paperQuestionDaoConfig, this);
        randomPaperDao = new RandomPaperDao(randomPaperDaoConfig, this);
        readPositionDao = new ReadPositionDao(readPositionDaoConfig, this);
        readRecordDao = new ReadRecordDao(readRecordDaoConfig, this);
        readRecordLogDao = new ReadRecordLogDao(readRecordLogDaoConfig, this);
        redDotDao = new RedDotDao(redDotDaoConfig, this);
        splashInfoDao = new SplashInfoDao(splashInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps each entity class to its DAO, which is how the base class finds the DAO for calls
        // given only an entity or an entity class. An entity class left out here cannot be handled
        // by those generic calls.
        registerDao(AudioDownload.class, audioDownloadDao);
        registerDao(AudioRecord.class, audioRecordDao);
        registerDao(AudioRecordForPoint.class, audioRecordForPointDao);
        registerDao(BookInfo.class, bookInfoDao);
        registerDao(BookMission.class, bookMissionDao);
        registerDao(BookRead.class, bookReadDao);
        registerDao(BookShelf.class, bookShelfDao);
        registerDao(BookTask.class, bookTaskDao);
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(ContestAnswer.class, contestAnswerDao);
        registerDao(ContestRecord.class, contestRecordDao);
        registerDao(Experience.class, experienceDao);
        registerDao(NewRecommendReadRecord.class, newRecommendReadRecordDao);
        registerDao(PaperAnswer.class, paperAnswerDao);
        registerDao(PaperQuestion.class, paperQuestionDao);
        registerDao(RandomPaper.class, randomPaperDao);
        registerDao(ReadPosition.class, readPositionDao);
        registerDao(ReadRecord.class, readRecordDao);
        registerDao(ReadRecordLog.class, readRecordLogDao);
        registerDao(RedDot.class, redDotDao);
        registerDao(SplashInfo.class, splashInfoDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Empties the identity scope of all 22 DAOs, so the next load of any key reads the row from
     * the database and builds a new object. Objects returned earlier are no longer the cached
     * instance for their key. Rows changed outside these DAOs would otherwise keep being served
     * from the cache in their old state.
     */
    public void clear() {
        audioDownloadDaoConfig.clearIdentityScope();
        audioRecordDaoConfig.clearIdentityScope();
        audioRecordForPointDaoConfig.clearIdentityScope();
        bookInfoDaoConfig.clearIdentityScope();
        bookMissionDaoConfig.clearIdentityScope();
        bookReadDaoConfig.clearIdentityScope();
        bookShelfDaoConfig.clearIdentityScope();
        bookTaskDaoConfig.clearIdentityScope();
        chatMessageDaoConfig.clearIdentityScope();
        contestAnswerDaoConfig.clearIdentityScope();
        contestRecordDaoConfig.clearIdentityScope();
        experienceDaoConfig.clearIdentityScope();
        newRecommendReadRecordDaoConfig.clearIdentityScope();
        paperAnswerDaoConfig.clearIdentityScope();
        paperQuestionDaoConfig.clearIdentityScope();
        randomPaperDaoConfig.clearIdentityScope();
        readPositionDaoConfig.clearIdentityScope();
        readRecordDaoConfig.clearIdentityScope();
        readRecordLogDaoConfig.clearIdentityScope();
        redDotDaoConfig.clearIdentityScope();
        splashInfoDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor rather than a new one, so every caller shares this
     * session's cache for that entity type.
     */
    public AudioDownloadDao getAudioDownloadDao() {
        return audioDownloadDao;
    }

    public AudioRecordDao getAudioRecordDao() {
        return audioRecordDao;
    }

    public AudioRecordForPointDao getAudioRecordForPointDao() {
        return audioRecordForPointDao;
    }

    public BookInfoDao getBookInfoDao() {
        return bookInfoDao;
    }

    public BookMissionDao getBookMissionDao() {
        return bookMissionDao;
    }

    public BookReadDao getBookReadDao() {
        return bookReadDao;
    }

    public BookShelfDao getBookShelfDao() {
        return bookShelfDao;
    }

    public BookTaskDao getBookTaskDao() {
        return bookTaskDao;
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public ContestAnswerDao getContestAnswerDao() {
        return contestAnswerDao;
    }

    public ContestRecordDao getContestRecordDao() {
        return contestRecordDao;
    }

    public ExperienceDao getExperienceDao() {
        return experienceDao;
    }

    public NewRecommendReadRecordDao getNewRecommendReadRecordDao() {
        return newRecommendReadRecordDao;
    }

    public PaperAnswerDao getPaperAnswerDao() {
        return paperAnswerDao;
    }

    public PaperQuestionDao getPaperQuestionDao() {
        return paperQuestionDao;
    }

    public RandomPaperDao getRandomPaperDao() {
        return randomPaperDao;
    }

    public ReadPositionDao getReadPositionDao() {
        return readPositionDao;
    }

    public ReadRecordDao getReadRecordDao() {
        return readRecordDao;
    }

    public ReadRecordLogDao getReadRecordLogDao() {
        return readRecordLogDao;
    }

    public RedDotDao getRedDotDao() {
        return redDotDao;
    }

    public SplashInfoDao getSplashInfoDao() {
        return splashInfoDao;
    }

    /**
     * Every getter follows this pattern. A DAO added to the schema needs a config field, a config
     * clone with its scope, a DAO field, a registerDao call, a clear entry and a getter like this
     * one.
     */
    public UserDao getUserDao() {
        return userDao;
    }

}
