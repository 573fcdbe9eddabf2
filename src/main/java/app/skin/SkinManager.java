/*
 * Keeps the app's skin list in the inherited items list, fills it from the LitePal database in
 * onPreInit and then from a bundled or remote config_skin.json, and downloads and unzips skin
 * packs on a worker thread. Config text goes through parseJson into applyRemoteConfig, which flags
 * hidden entries, merges them with the stored ones in mergeRemoteSkins, saves the result and then
 * restores currentSkin from preferences. Config loading and downloads run on
 * ThreadPools.cachedPool, so methods that walk items are mostly synchronized on this manager or
 * iterate a copy. Built-in ids count as downloaded without any zip.
 */
package app.skin;

import app.analytics.EventTracker;
import app.resource.DownloadListener;
import app.resource.ResourceDownloader;
import app.resource.ResourceManager;
import app.threads.ThreadPools;
import app.todolist.util.PreferenceStore;
import app.todolist.util.FileUtils;
import utils.LocaleUtils;
import app.todolist.util.ZipUtils;
import app.util.StringUtils;
import app.todolist.util.DateUtils;

import android.content.Context;
import android.util.SparseArray;

import com.lorberio.resimpl.skin.data.RemoteSkinConfig;
import com.lorberio.resimpl.skin.data.SkinEntry;
import com.lorberio.resimpl.skin.data.SkinEntryRemote;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import listener.ResourceListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

import skins.SkinEntryFactory;

import resource.ResourceHandler;
import resource.ResourceRule;

public class SkinManager extends ResourceHandler<String, SkinEntry> {

	public static final String ID_BLUE = "blue";
	public static final String ID_PINK = "pink";
	public static final String ID_GREEN = "green";
	public static final String ID_DARK = "dark";
	public static final String ID_RED = "red";
	public static final String ID_YELLOW = "yellow";
	public static final String ID_GREEN2 = "green2";
	public static final String ID_ORANGE = "orange";
	public static final String ID_TEXTURE = "blueTexture";
	public static final String ID_PURPLE_TEXTURE = "purpleTexture";
	public static final String ID_RED_TEXTURE = "redTexture";
	public static final String ID_GREEN_TEXTURE = "greenTexture";
	public static final String ID_GREEN2_TEXTURE = "green2Texture";
	public static final String ID_TEXTURE2 = "blueTexture2";
	public static final String ID_SCENE_PINK = "pinkScene1";
	public static final String ID_SCENE_ORANGE = "orangeScene1";
	public static final String ID_SCENE_GREEN = "green2Scene2";
	public static final String ID_SCENE_ORANGE2 = "orangeScene";
	public static final String ID_SCENE_NIGHT_TRAVEL = "night_travel";
	public static final String ID_SCENE_PURPLE = "purple";
	public static final String ID_SCENE_PURPLE2 = "purple2";
	public static final String ID_SCENE_AUTUMN = "autumn";
	public static final String ID_SCENE_NIGHT_CAMP = "night_tent";
	public static final String ID_SCENE_SEA_PURPLE = "purpleScene";
	public static final String ID_SCENE_PLANET = "night_planet";

	/**
	 * isBuiltInId checks against this list, so these skins are treated as downloaded both during
	 * the merge and in downloadSkin.
	 */
	public static final List<String> builtInSkinIds = Arrays.asList(
			ID_BLUE,
			ID_PINK,
			ID_GREEN,
			ID_DARK,
			ID_RED,
			ID_YELLOW,

			ID_GREEN2,
			ID_ORANGE,

			ID_TEXTURE,
			ID_PURPLE_TEXTURE,
			ID_GREEN_TEXTURE,
			ID_RED_TEXTURE,

			ID_GREEN2_TEXTURE,
			ID_TEXTURE2,

			ID_SCENE_PINK,
			ID_SCENE_ORANGE,
			ID_SCENE_GREEN,
			ID_SCENE_ORANGE2,

			ID_SCENE_NIGHT_TRAVEL,
			ID_SCENE_PURPLE,
			ID_SCENE_PURPLE2,
			ID_SCENE_AUTUMN,

			ID_SCENE_NIGHT_CAMP,
			ID_SCENE_SEA_PURPLE,
			ID_SCENE_PLANET
	);

	/**
	 * Created once per manager and returned by getDefaultSkin and getCachedDarkSkin, unlike
	 * getBlueSkin and getDarkSkin, which build a new entry on every call.
	 */
	public final SkinEntry defaultSkin = SkinEntryFactory.create(ID_BLUE, true);
	public final SkinEntry darkSkin = SkinEntryFactory.create(ID_DARK, false);
	/**
	 * Built lazily by getSkinIdArray; maps the numeric theme index kept in preferences to a skin
	 * id.
	 */
	public SparseArray<String> skinIdByIndex;
	/**
	 * Set by restoreCurrentSkin and selectSkin; stays null until a stored id matches an item,
	 * which is why getCurrentSkinOrDefault and isCurrentLight fall back.
	 */
	public SkinEntry currentSkin;

	public SkinManager(resource.ResourceManager manager) {
		super(manager);
	}

	@Override
	public void initDefault(Context context) {
		loadLocal();
	}

	@Override
	public String getKey(SkinEntry pack) {
		// A null pack maps to an empty key rather than throwing.
		return pack != null ? pack.getSkinId() : "";
	}

	@Override
	public String getName() {
		return "skin";
	}

	public String getRemoteConfigPath() {
		return "android_config/config_skin.json";
	}

	public String getLocalConfigName() {
		return "config_skin.json";
	}

	@Override
	public void pullRemote() {
		// Runs off the calling thread; a read failure is only printed, leaving items as they were,
		// and in that case restoreCurrentSkin is not reached.
		ThreadPools.cachedPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					EventTracker.getInstance().logEvent("server_theme_check");
					String jsonStr = ResourceDownloader.getInstance().readText(getRemoteConfigPath());
					log("pullRemoteData", "pullRemoteData complete " + !StringUtils.isEmpty(jsonStr));
					RemoteSkinConfig config = parseJson(jsonStr, RemoteSkinConfig.class);
					applyRemoteConfig(config, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void loadLocal() {
		// Reads the bundled asset copy of the config so onInit has a list when the database was
		// empty; unlike pullRemote, no exception is caught here.
		ThreadPools.cachedPool.execute(new Runnable() {
			@Override
			public void run() {
				String jsonStr = FileUtils.readAsset(getLocalConfigName(), false);
				log("updateFromLocalData", "readAssetFile complete " + !StringUtils.isEmpty(jsonStr));
				RemoteSkinConfig localConfig = parseJson(jsonStr, RemoteSkinConfig.class);
				applyRemoteConfig(localConfig, false);
			}
		});
	}

	/**
	 * isInMemory is only passed on to logging in deliverNewConfig and mergeRemoteSkins.
	 * restoreCurrentSkin sits after the try block, so it still runs for a null config or when the
	 * merge throws.
	 */
	public void applyRemoteConfig(RemoteSkinConfig config, boolean isInMemory) {
		try {
			if (config != null) {
				log("compareData", "remoteSkinConfig = " + config);
				List<SkinEntryRemote> remoteList = config.getSkins();
				// filterResources gets the device country and app language and returns the entries
				// to hide; they are flagged on the remote objects before the merge reads them.
				List hideList = filterResources(
						remoteList, LocaleUtils.getCountry(), LocaleUtils.getAppLanguage());
				if (hideList != null) {
					if (remoteList.size() > 0) {
						for (ResourceRule pack : (List<ResourceRule>) hideList) {
							if (pack instanceof SkinEntryRemote) {
								((SkinEntryRemote) pack).setHide(true);
							}
						}
					}
				}
				deliverNewConfig(config, isInMemory);
				refresh();
			}
		} catch (Exception e) {
			// Exceptions from parsing, filtering or merging are sent to Crashlytics instead of
			// reaching the worker thread.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		restoreCurrentSkin();
	}

	public void deliverNewConfig(RemoteSkinConfig config, boolean isInMemory) {
		log("deliverNewConfig", "needNotify = " + isInMemory);
		if (config == null) {
			return;
		}
		config.getShowList();
		List<String> sortList = config.getSortList();
		List<SkinEntryRemote> skins = config.getSkins();
		if (skins == null) {
			log("deliverNewConfig", "skins null");
			return;
		}
		// The sort list is stored after the merge so onPreInit can order database entries the same
		// way on the next start.
		mergeRemoteSkins(sortList, skins, isInMemory);
		PreferenceStore.setSkinSortList(sortList);
	}

	/**
	 * Rebuilds items from the remote list: each remote entry either updates the stored entry with
	 * the same id or becomes a new one, and ids missing from the remote list drop out of items,
	 * though this method deletes nothing from the database. The result replaces items only if
	 * LitePal.saveAll succeeds; otherwise items stays untouched. Synchronized so other
	 * synchronized methods never see items half replaced.
	 */
	public final synchronized void mergeRemoteSkins(
			final List<String> skinSortList,
			List<SkinEntryRemote> remoteSkinEntryList, boolean isInMemory) {
		log("mergeSkinEntry", isInMemory + " oldPacks size = " + items.size());
		log("mergeSkinEntry", isInMemory + " remoteSkinEntryList size = " + remoteSkinEntryList.size());
		List<SkinEntry> resultList = new ArrayList<>();
		List<SkinEntry> oldNewSkins = new ArrayList<>();
		// 是否第一次
		final boolean first = items.size() <= 0;
		SkinEntry needDownPack = null;
		int needDownCount = 0;
		for (SkinEntryRemote remoteSkinEntry : remoteSkinEntryList) {
			if (remoteSkinEntry == null) {
				continue;
			}
			SkinEntry originPack = findByKey(remoteSkinEntry.getSkinId(), items);
			log("mergeSkinEntry", "originPack = " + (originPack == null ? "null" : originPack.getSkinId()) + "  " +
					remoteSkinEntry.getSkinId());
			if (originPack == null) {
				SkinEntry skinEntry = new SkinEntry();
				skinEntry.copyData(remoteSkinEntry);
				// Built-in ids count as downloaded at once; all others start undownloaded.
				skinEntry.setDownloaded(isBuiltInRemote(remoteSkinEntry));
				log("mergeSkinEntry", "remoteSkinEntry " + remoteSkinEntry.getSkinId());
				// A remote entry whose invalidate time has passed is skipped and never added.
				if (DateUtils.isInvalidate(remoteSkinEntry.getInvalidateTime())) {
					log("mergeSkinEntry", "isTimeInvalidate" + remoteSkinEntry.getSkinId());
				} else {
					if (skinEntry.isDownloaded()) {
						skinEntry.setNewSkin(!first);
						if (!first) {
							// -1 marks a skin added after the first load that has not been shown
							// yet; markNewSkinSeen turns it into -2, and markFirstShowTime
							// replaces any value <= 0 with the current time.
							skinEntry.setFirstShowTime(-1);
						}
						resultList.add(skinEntry);
					} else {
						skinEntry.setNewSkin(!first);
						if (!first) {
							skinEntry.setFirstShowTime(-1);
						}
						log("mergeSkinEntry", "add new pack" + skinEntry.getSkinId());
						needDownCount++;
						resultList.add(skinEntry);
						if (needDownPack == null) {
							needDownPack = skinEntry;
						}
						if (!skinEntry.isDownloaded()) {
							// Fetches the cover and main texture now so filterSkins can list the
							// skin before its zip is downloaded.
							if (!skinEntry.isSkinImageExists("mainTexture")) {
								skinEntry.downloadSkinImage("mainTexture", null);
							}
							if (!skinEntry.isSkinImageExists("coverImg")) {
								skinEntry.downloadSkinImage("coverImg", null);
							}
						}
					}
				}
			} else {
				// An existing entry that was never downloaded and has expired is dropped;
				// downloaded entries stay whatever their time.
				if (!originPack.isDownloaded()) {
					if (DateUtils.isInvalidate(originPack.getInvalidateTime())) {
						log("mergeSkinEntry", "!downloaded && invalidate: " + remoteSkinEntry.getSkinId());
						continue;
					}
				}
				// Download state and first-show time are read before copyData and written back
				// after it, so the values kept on this device survive the remote copy.
				boolean isDownloaded = originPack.isDownloaded() || isBuiltInRemote(remoteSkinEntry);
				boolean isNewSkin = originPack.isNewSkin();
				long firstShowTime = originPack.getFirstShowTime();
				// A skin stays new only while it is still undownloaded; once downloaded, the next
				// merge clears the flag.
				if (originPack.isNewSkin()) {
					if (!originPack.isDownloaded()) {
						isNewSkin = true;
					} else {
						isNewSkin = false;
					}
				} else {
					isNewSkin = false;
				}
				if (isNewSkin) {
					oldNewSkins.add(originPack);
				}
				originPack.copyData(remoteSkinEntry);
				originPack.setDownloaded(isDownloaded);
				originPack.setNewSkin(isNewSkin);
				originPack.setFirstShowTime(firstShowTime);
				resultList.add(originPack);
			}
		}
		// When this merge brought at least one new undownloaded skin, earlier still-new skins lose
		// the flag, so only the latest arrivals read as new.
		if (needDownCount > 0) {
			for (SkinEntry entry : oldNewSkins) {
				entry.setNewSkin(false);
			}
		}
		if (resultList.size() > 0) {
			log("mergeSkinEntry", isInMemory + " resultList size = " + resultList.size());
			boolean result = LitePal.saveAll(resultList);
			if (result) {
				items.clear();
				if (skinSortList != null) {
					// indexOf gives -1 for ids absent from the sort list, so they sort ahead of
					// listed ones; with list [a, b], entries b, x, a end up as x, a, b.
					Collections.sort(resultList, new Comparator<SkinEntry>() {
						@Override
						public int compare(SkinEntry lhs, SkinEntry rhs) {
							return skinSortList.indexOf(lhs.getSkinId()) - skinSortList.indexOf(rhs.getSkinId());
						}
					});
				}
				items.addAll(resultList);
			}
		}
	}

	@Override
	public void onPreInit(Context context) {
		// Loads every stored entry and orders it by the saved sort list; onInit then uses the
		// resulting size to choose between the bundled config and restoreCurrentSkin.
		List<SkinEntry> localList = LitePal.order("'type'").find(SkinEntry.class, false);
		items.clear();
		if (localList != null) {
			final List<String> sortIds = PreferenceStore.getSkinSortList();
			Collections.sort(localList, (lhs, rhs) -> SkinManager.compareBySkinOrder(sortIds, lhs, rhs));
			items.addAll(localList);
		}
	}

	/**
	 * Orders by position in sortIds and places ids missing from it first. With sortIds [a, b]: (x,
	 * a) gives -1, (b, a) gives 1, and two missing ids give 0 because both indexes are -1.
	 */
	public static int compareBySkinOrder(final List<String> sortIds, SkinEntry lhs, SkinEntry rhs) {
		int indexLhs = sortIds.indexOf(lhs.getSkinId());
		int indexRhs = sortIds.indexOf(rhs.getSkinId());
		if (indexLhs == indexRhs) {
			return 0;
		}
		if (indexLhs == -1) {
			return -1;
		} else if (indexRhs == -1) {
			return 1;
		}
		return ((indexLhs - indexRhs) > 0 ? 1 : -1);
	}

	/**
	 * Absolute http or https URLs are used as given; anything else becomes a relative path for
	 * getMaterialPath, e.g. skinId x with no zipUrl gives x/x.zip, and with zipUrl v2 gives
	 * x/v2.zip.
	 */
	public String getSkinZipUrl(String skinId, String zipUrl) {
		if (!StringUtils.isEmpty(zipUrl)) {
			if (zipUrl.startsWith("http://") || zipUrl.startsWith("https://")) {
				return zipUrl;
			}
		}
		String url = getMaterialPath(skinId + "/" + (StringUtils.isEmpty(zipUrl) ? skinId : zipUrl) + ".zip");
		return url;
	}

	/**
	 * Only ids of the form skin_..._folder get a URL: skin_a_b yields b/resource/skin_a_b.webp. A
	 * null id, a single part, or a first part other than skin gives null.
	 */
	public String getSkinWebpUrl(final String skinId) {
		String[] temp = skinId != null ? skinId.split("_") : null;
		if (temp != null && temp.length > 1 && ("skin").equals(temp[0])) {
			String path = temp[temp.length - 1];
			if (!StringUtils.isEmpty(path)) {
				String url = getMaterialPath(path + "/resource/" + skinId + ".webp");
				return url;
			}
		}
		return null;
	}

	@Override
	public boolean updateProgress(SkinEntry theme, int progress) {
		if (theme != null && theme.getProgress() != progress) {
			theme.setDownloading(true);
			theme.setProgress(progress);
			return true;
		}
		return false;
	}

	@Override
	public void markSuccess(SkinEntry theme) {
		if (theme != null) {
			theme.setDownloading(false);
			theme.setDownloaded(true);
			theme.save();
		}
	}

	@Override
	public void markFailed(SkinEntry theme) {
		if (theme != null) {
			theme.setDownloading(false);
		}
	}

	/**
	 * Works on the stored entry found by findMatch, not on the passed one. Built-in or already
	 * downloaded skins report success at once. Otherwise the listener is registered under skinId
	 * before the isDownloading check, so a second caller for a running download joins it instead
	 * of starting another.
	 */
	public synchronized void downloadSkin(SkinEntry pack, ResourceListener<SkinEntry> listener) {
		String skinId = getKey(pack);
		log("downloadSkinZip", "skinId = " + skinId);
		SkinEntry skinEntry = findMatch(pack, items);
		if (skinEntry == null) {
			log("downloadSkinZip", "skin entry no found");
			if (listener != null) {
				listener.onDownloadFinished(pack, false, "skin entry is null");
			}
		} else {
			if (skinEntry.isDownloaded() || isBuiltInEntry(skinEntry)) {
				log("downloadSkinZip", "isDownloaded");
				onDownloadSuccess(skinId);
				if (listener != null) {
					listener.onDownloadFinished(skinEntry, true, "");
				}
				return;
			}
			String zipUrl = skinEntry.getCompleteZipUrl();
			log("downloadSkinZip", "zipUrl = " + zipUrl);
			if (StringUtils.isEmpty(zipUrl)) {
				log("downloadSkinZip", "skin entry url is null");
				if (listener != null) {
					listener.onDownloadFinished(skinEntry, false, "skin entry url is null");
				}
			} else {
				if (listener != null) {
					addListener(skinId, listener);
					listener.onDownloadStarted(skinEntry);
				}
				log("downloadSkinZip", "isDownloading = " + skinEntry.isDownloading());
				if (skinEntry.isDownloading()) {
					return;
				}
				// Flag and progress are set while the lock is still held, so a concurrent call
				// sees isDownloading and returns.
				skinEntry.setDownloading(true);
				skinEntry.setProgress(0);
				File skinResDir = ResourceManager.getSkinCacheDir();
				File skinResTempDir = ResourceManager.getSkinTempDir();
				log("downloadSkinZip", "skinResDir = " + skinResDir);
				ThreadPools.cachedPool.execute(() -> downloadAndUnzip(skinResDir, zipUrl, skinId, skinResTempDir));
			}
		}
	}

	/**
	 * Runs on cachedPool and turns exceptions into a failure message, so either onDownloadSuccess
	 * or onDownloadFail is always reached for skinId.
	 */
	private void downloadAndUnzip(File skinResDir, String zipUrl, String skinId, File skinResTempDir) {
		EventTracker.getInstance().logEvent("theme_new_get");
		if (!skinResDir.exists()) {
			skinResDir.mkdirs();
		}
		boolean result = false;
		StringBuilder message = new StringBuilder();
		log("downloadSkinZip", "zipUrl = " + zipUrl);
		try {
			result = downloadZip(skinId, zipUrl, skinResTempDir, skinResDir);
		} catch (Exception e) {
			e.printStackTrace();
			message.append(" downloadAndUnzip: ");
			message.append(e.getMessage());
		}
		if (result) {
			EventTracker.getInstance().logEvent("theme_new_get_success");
			onDownloadSuccess(skinId);
		} else {
			EventTracker.getInstance().logEvent("theme_new_get_fail");
			onDownloadFail(skinId, message.toString());
		}
	}

	/**
	 * Downloads into skinId_temp.zip inside dirTemp, unzips into outputDir only when the download
	 * succeeded, and then deletes the temp file; an IOException from unzip propagates to
	 * downloadAndUnzip, which reports it as a failure.
	 */
	public final boolean downloadZip(final String skinId, final String zipUrl, File dirTemp, File outputDir) throws IOException {
		File file = new File(dirTemp, skinId + "_temp.zip");
		boolean downloadResult = ResourceDownloader.getInstance().download(zipUrl, file, new DownloadListener() {
			@Override
			public void onResult(String url, boolean success, String filePath) {
			}

			@Override
			public void onProgress(String url, long pos, long total) {
				// The guard skips unknown or inconsistent totals; pos 50 of total 200 reports
				// 50*95/200 = 23.75, truncated to 23.
				if (total >= pos && total > 0) {
					// 下载进度，因为这里有解压操作
					onDownloadProgress(skinId, (int) ((pos * 95.0f) / total));
				}
			}

			@Override
			public void onStart(String url) {
			}

			@Override
			public String getUrl() {
				return zipUrl;
			}
		});
		if (downloadResult) {
			ZipUtils.unzip(file, outputDir);
		}
		try {
			file.delete();
		} catch (Exception e) {
		}
		return downloadResult;
	}

	@Override
	public void onInit(Context context) {
		// An empty items list means nothing was stored, so the bundled config is loaded, and
		// applying it restores the skin; otherwise the skin is restored right away.
		if (items.size() == 0) {
			initDefault(context);
		} else {
			restoreCurrentSkin();
		}
	}

	public synchronized void restoreCurrentSkin() {
		String skinId = PreferenceStore.getSkinId();
		// With no saved skin id, the saved theme index is mapped through getSkinIdArray, falling
		// back to ID_BLUE, e.g. index 3 gives dark; the result is saved and the custom id cleared.
		if (StringUtils.isEmpty(skinId)) {
			int themeId = PreferenceStore.getThemeId();
			if (themeId != -1) {
				SparseArray<String> skinIdByIndex = getSkinIdArray();
				skinId = skinIdByIndex.get(themeId);
			}
			if (StringUtils.isEmpty(skinId)) {
				skinId = ID_BLUE;
			}
			PreferenceStore.setSkinId(skinId);
			PreferenceStore.setSkinIdCustom(null);
		}
		// Iterates a copy; if no item matches, currentSkin keeps its previous value.
		List<SkinEntry> currentList = new ArrayList<>(items);
		for (SkinEntry pack1 : currentList) {
			if (skinId.equals(pack1.getSkinId())) {
				currentSkin = pack1;
				break;
			}
		}
	}

	public SkinEntry getDefaultSkin() {
		return defaultSkin;
	}

	/**
	 * A fresh copy of the light default skin, for a screen that overrides some of its colours
	 * without changing the shared entry.
	 */
	public SkinEntry copyEntry() {
		return SkinEntryFactory.create(ID_BLUE, true);
	}

	public void selectSkin(final String skinId) {
		// Unknown ids are ignored, leaving the current skin as it is; nothing is written to
		// preferences here.
		SkinEntry pack = getSkinById(skinId);
		if (pack != null) {
			currentSkin = pack;
		}
	}

	public void markNewSkinSeen(SkinEntry pack) {
		SkinEntry target = getStoredSkin(pack);
		// Only entries at -1 (new since the first load and not yet seen) move to -2 and are saved.
		if (target != null && target.getFirstShowTime() == -1L) {
			target.setFirstShowTime(-2);
			target.save();
		}
	}

	public void markFirstShowTime(SkinEntry pack) {
		SkinEntry target = getStoredSkin(pack);
		// Any value <= 0, including -1 and -2, becomes the current time and is saved; a positive
		// time is never overwritten.
		if (target != null && target.getFirstShowTime() <= 0) {
			target.setFirstShowTime(System.currentTimeMillis());
			target.save();
		}
	}

	public SkinEntry getStoredSkin(SkinEntry pack) {
		if (pack != null) {
			// Resolves a possibly detached entry to the instance held in items, so the save()
			// calls above change that instance.
			SkinEntry target = findByKey(pack.getSkinId(), items);
			return target;
		}
		return null;
	}

	public final boolean isBuiltInEntry(SkinEntry entry) {
		return isBuiltInId(entry.getSkinId());
	}

	public final boolean isBuiltInRemote(SkinEntryRemote entry) {
		return isBuiltInId(entry.getSkinId());
	}

	public final boolean isBuiltInId(String skinId) {
		return builtInSkinIds.contains(skinId);
	}

	public SkinEntry getBlueSkin() {
		return SkinEntryFactory.create(SkinManager.ID_BLUE, true);
	}

	public SkinEntry getDarkSkin() {
		return SkinEntryFactory.create(SkinManager.ID_DARK, false);
	}

	/**
	 * SparseArray returns null for an index that has no entry.
	 */
	public String getSkinIdByIndex(int index) {
		return getSkinIdArray().get(index);
	}

	public final SparseArray<String> getSkinIdArray() {
		// Lazy init with a double check, locked on the class. ID_PURPLE_TEXTURE and
		// ID_GREEN_TEXTURE get no index, so indexes run 0 to 22.
		if (skinIdByIndex == null) {
			synchronized (SkinManager.class) {
				if (skinIdByIndex == null) {
					skinIdByIndex = new SparseArray<>();
					skinIdByIndex.put(0, ID_BLUE);
					skinIdByIndex.put(1, ID_PINK);
					skinIdByIndex.put(2, ID_GREEN);
					skinIdByIndex.put(3, ID_DARK);
					skinIdByIndex.put(4, ID_RED);
					skinIdByIndex.put(5, ID_YELLOW);

					skinIdByIndex.put(6, ID_GREEN2);
					skinIdByIndex.put(7, ID_ORANGE);

					skinIdByIndex.put(8, ID_TEXTURE);
					skinIdByIndex.put(9, ID_RED_TEXTURE);

					skinIdByIndex.put(10, ID_GREEN2_TEXTURE);
					skinIdByIndex.put(11, ID_TEXTURE2);

					skinIdByIndex.put(12, ID_SCENE_PINK);
					skinIdByIndex.put(13, ID_SCENE_ORANGE);
					skinIdByIndex.put(14, ID_SCENE_GREEN);
					skinIdByIndex.put(15, ID_SCENE_ORANGE2);
					skinIdByIndex.put(16, ID_SCENE_NIGHT_TRAVEL);
					skinIdByIndex.put(17, ID_SCENE_PURPLE);
					skinIdByIndex.put(18, ID_SCENE_PURPLE2);
					skinIdByIndex.put(19, ID_SCENE_AUTUMN);
					skinIdByIndex.put(20, ID_SCENE_NIGHT_CAMP);
					skinIdByIndex.put(21, ID_SCENE_SEA_PURPLE);
					skinIdByIndex.put(22, ID_SCENE_PLANET);
				}
			}
		}
		return skinIdByIndex;
	}

	public SkinEntry getCurrentSkinOrDefault() {
		return currentSkin == null ? getDefaultSkin() : currentSkin;
	}

	public SkinEntry getCachedDarkSkin() {
		return darkSkin;
	}

	public boolean isCurrentLight() {
		// With no current skin the default is treated as light.
		return currentSkin != null ? currentSkin.isLight() : true;
	}

	public SkinEntry getSkinOrDefault(String skinId) {
		SkinEntry skinEntry = findByKey(skinId, items);
		return skinEntry == null ? getDefaultSkin() : skinEntry;
	}

	@Override
	public SkinEntry findByKey(String skinId, List<SkinEntry> scope) {
		// Linear scan comparing ids with StringUtils.isSame; returns the first match, or null when
		// there is none.
		synchronized (this) {
			for (SkinEntry pack : scope) {
				if (StringUtils.isSame(skinId, pack.getSkinId())) {
					return pack;
				}
			}
		}
		return null;
	}

	public synchronized SkinEntry getFirstNewSkin() {
		synchronized (this) {
			// Returns the first entry, in items order, that is still new and has no positive
			// first-show time.
			for (SkinEntry pack : items) {
				if (pack != null && pack.isNewSkin()) {
					if (pack.getFirstShowTime() <= 0) {
						return pack;
					}
				}
			}
		}
		return null;
	}

	public boolean hasPackUpdate() {
		// True when some entry reports isPackUpdateAndNoShow and can already be shown: downloaded,
		// or with both cover and main texture images present.
		List<SkinEntry> skinEntries = new ArrayList<>(items);
		for (SkinEntry purchaseResourceEntry : skinEntries) {
			if (purchaseResourceEntry.isPackUpdateAndNoShow()) {
				if (purchaseResourceEntry.isDownloaded()) {
					return true;
				} else {
					boolean coverDown = purchaseResourceEntry.isSkinImageExists("coverImg");
					boolean textureDown = purchaseResourceEntry.isSkinImageExists("mainTexture");
					if (coverDown && textureDown) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public SkinEntry getSkinById(String skinId) {
		return findByKey(skinId, items);
	}

	public SkinEntry findSkinEntry(String skinId) {
		return getSkinOrDefault(skinId);
	}

	public synchronized List<SkinEntry> getSkinsOfType(int type) {
		return filterSkins(type, true);
	}

	public synchronized List<SkinEntry> filterSkins(int type, boolean checkDownload) {
		// Type -1 accepts every type, and hidden entries are always excluded. With checkDownload,
		// an undownloaded entry is listed only when both images exist; missing images are
		// requested now, so the entry can appear on a later call.
		List<SkinEntry> result = new ArrayList<>();
		boolean should;
		boolean isDown;
		List<SkinEntry> currentScope = new ArrayList<>(items);
		for (SkinEntry entry : currentScope) {
			if (entry.getType() != type && type != -1) {
				continue;
			}
			if (entry.isHide()) {
				continue;
			}
			should = true;
			if (checkDownload) {
				if (!entry.isDownloaded()) {
					isDown = entry.isSkinImageExists("coverImg");
					boolean isDown2 = entry.isSkinImageExists("mainTexture");
					if (!isDown) {
						entry.downloadSkinImage("coverImg", null);
					}
					if (!isDown2) {
						entry.downloadSkinImage("mainTexture", null);
					}
					if (!isDown || !isDown2) {
						should = false;
					}
				}
			}
			if (should) {
				result.add(entry);
			}
		}
		return result;
	}

	public synchronized List<SkinEntry> getPresetSkins() {
		List<SkinEntry> results = new ArrayList<>();
		// Results follow the order of showIds, not of items; ids not present in items are simply
		// left out.
		final List<String> showIds = Arrays.asList(
				ID_BLUE,
				ID_GREEN2_TEXTURE,
				ID_SCENE_ORANGE2,
				ID_SCENE_PLANET,
				ID_SCENE_PURPLE,
				ID_SCENE_GREEN,
				ID_SCENE_NIGHT_TRAVEL,
				ID_SCENE_PINK);
		List<SkinEntry> abandonPresets = new ArrayList<>(items);
		for (String id : showIds) {
			for (SkinEntry abandonPreset : abandonPresets) {
				if (StringUtils.isSame(id, abandonPreset.getSkinId())) {
					results.add(abandonPreset);
				}
			}
		}
		return results;
	}

}
