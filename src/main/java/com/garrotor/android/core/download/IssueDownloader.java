/*
 * Downloads an issue's design pack, covers, PDF pages, in-house ads and stories to local storage
 * and reports progress to a DownloadListener through mainHandler. Issue preparation and design
 * packs run on DownloadPoolManager's single-thread main pool, single stories on its background
 * pool. Full issue content is gathered on a new thread by downloadSectionsAndPdfs, which writes
 * section JSON, counts files, submits one task per page, ad and story to a paused three-thread
 * pool, and registers it with DownloadPoolManager, which decides whether it runs now. Each file
 * goes through downloadFileWithRetry, which reports success, final failure or a lost connection.
 */
package com.garrotor.android.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;

import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.database.IssueDatabase;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.AMFile;
import com.garrotor.android.core.model.AdItem;
import com.garrotor.android.core.model.DesignPack;
import com.garrotor.android.core.model.Issue;
import com.garrotor.android.core.model.Layout;
import com.garrotor.android.core.model.PDFPage;
import com.garrotor.android.core.model.Section;
import com.garrotor.android.core.model.Story;
import com.garrotor.android.core.model.StoryImage;
import com.garrotor.android.core.serviceAPI.ApiConfig;
import com.garrotor.android.core.serviceAPI.DownloadStatus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IssueDownloader {
		/**
		 * Every method is called on mainHandler's thread; onIssuePrepared gets null after a design
		 * pack, and onDownloadResult gets an empty id when a design pack fails.
		 */
		public interface DownloadListener {
			void onIssuePrepared(Issue issue);
			void onDownloadResult(DownloadStatus status, String issueId);
			void onFileDownloadResult(DownloadStatus status, String issueId, AMFile file);
			void onStoryDownloaded(String issueId, String storyId);
			void onIssueFileCount(String issueId, int totalFiles);
		}

		private String tag = getClass().getSimpleName();
		private Context context;
		private DownloadListener listener;
		/**
		 * new Handler() takes the Looper of the constructing thread, so the downloader must be
		 * built on a thread that has one; every listener callback is posted here.
		 */
		private Handler mainHandler = new Handler();

		public IssueDownloader(Context context, DownloadListener listener) {
				this.context = context;
				this.listener = listener;
		}

		/**
		 * Main-pool tasks run one at a time, so an issue's preparation waits for any design pack
		 * or earlier issue queued before it.
		 */
		public void enqueueIssue(Issue issue) {
				DownloadPoolManager.executeMain(new IssueDownloadTask(issue));
		}

    public void enqueueDesignPack(DesignPack designPack) {
        DownloadPoolManager.executeMain(new DesignPackDownloadTask(designPack));
    }

    public void enqueueRemoteDesignPack(String remoteUrl) {
        DownloadPoolManager.executeMain(new RemoteDesignPackTask(remoteUrl));
    }

		/**
		 * The story runs on the background pool, not in an issue pool, so it is not counted in
		 * onIssueFileCount and is not paused with the running issue.
		 */
		public void enqueueStory(Story story) {
				DownloadPoolManager.executeBackground(
						new StoryDownloadTask(story.getIssueId(), story));
		}

		/**
		 * Drops queued stories and interrupts the running one; once its current download returns,
		 * the interrupted task posts no result for that file.
		 */
		public void cancelStories() {
				DownloadPoolManager.shutdownBackgroundPool();
		}

		public void downloadIssueById(final String issueId, final boolean downloadStories) {
				new Thread(new Runnable() {
						@Override
						public void run() {
										// The database is read here, off the calling thread; an
										// unknown id is reported as Failed.
										final Issue issue = IssueDatabase.getInstance(context).getIssue(issueId);
										if (issue != null) {
												try{
													// isReader4 is a static flag read later by
													// storeSection; a null primary design id throws, is
													// logged, and leaves the flag as the previous issue
													// set it.
													AppConfig.isReader4 = !issue.getPrimaryDesignId().equalsIgnoreCase("1");
													Log.i(tag, "downloadIssue issueId | isReader4?: " + issue.getIdentifier() + "|"+ AppConfig.isReader4);
												}catch (Exception e){
													Log.i(tag, "downloadIssue null "+ e);
												}
												downloadSectionsAndPdfs(issue, downloadStories);
										}
										else {
												mainHandler.post(new Runnable() {
														@Override
														public void run() {
																if (listener != null)
																		listener.onDownloadResult(DownloadStatus.Failed, issueId);
														}
												});
										}
						}
				}).start();
		}

	public void downloadIssue(final Issue issue, final boolean downloadStories) {
		try{
			// Set on the calling thread before the worker starts, so the value is in place before
			// storeSection runs on the worker.
			AppConfig.isReader4 = !issue.getPrimaryDesignId().equalsIgnoreCase("1");
			Log.i(tag, "downloadIssue issueId | isReader4?: " + issue.getIdentifier() + "|"+ AppConfig.isReader4);
		}catch (Exception e){
			Log.i(tag, "downloadIssue null "+ e);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadSectionsAndPdfs(issue, downloadStories);
			}
		}).start();
	}

		private void downloadSectionsAndPdfs(final Issue issue, boolean downloadStories) {
				int totalFiles = 0;
				int THREAD_COUNT = 3;
				int CONNECTION_COUNT = 3;
				final PausableThreadPool pool = new PausableThreadPool(THREAD_COUNT, CONNECTION_COUNT,
						1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
				// Created paused so no download starts before addIssuePool decides whether this
				// issue runs now or waits; a pool that is not the running one stays paused until
				// it is switched to or reaches the head of the queue.
				pool.pause();// pause Current Pool Downloads

                Log.i(tag, "downloadSectionsAndPdfs :" + issue.getIdentifier());
				String id = issue.getIdentifier();

				Log.i(tag, "section size : " + issue.getSections().size());

				ArrayList freePages = new ArrayList<>();
				Log.i(tag, "ISSUE_MODE : " + ApiConfig.issueMode);
			//download PDF
			    if (issue.getPdfPages() != null && ApiConfig.issueMode != 0) {
						// Reached only when issueMode is not 0. Without downloadStories every page
						// is queued; with it only free pages are, as a preview. Example: 10 pages
						// of which 2 are free give totalFiles 10 or 2.
						for (PDFPage page : issue.getPdfPages()) {
								if (!downloadStories) {
										totalFiles++;
										pool.submit(new PdfPageDownloadTask(id, page));
								} else if (page.isFree()) {
										totalFiles++;
										freePages.add(page.getPageId());
										pool.submit(new PdfPageDownloadTask(id, page));
								}
						}
				}

				String issueDir = ResourceStorage.getIssueDir(context, id);

			// download ads and story
			if (ApiConfig.issueMode != 1) {
				// Ads belong to the issue, so every in-house ad is queued and counted once.
				String adsDir = ResourceStorage.getAdsDir(context, id);

				// Reached only when issueMode is not 1; the type match ignores case.
				for (AdItem ad : issue.getAdItems()) {
					if (ad.getType().equalsIgnoreCase("inhouse")) {
						totalFiles++;
						// downloadFileWithRetry recomputes the local path of this plain AMFile
						// from the ads dir and the URL's file name.
						AMFile file = new AMFile(ad.getImage().getUrl(), adsDir);
						pool.submit(new FileDownloadTask(id, file));
					}
				}
				for (Section section : issue.getSections()) {
					// Every section's JSON is written, also in preview mode and also for stories
					// whose images are not downloaded.
					storeSection(issueDir, section);
					for (Story story : section.getStories()) {
						// In preview mode only stories with access type 0 are queued; the continue
						// keeps the others out of the full-download counting below.
						if (downloadStories) {
							Log.i("TAG","Download Preview");
							if(story.getAccessType() == 0){
								Log.i("TAG","Story :"+story.getTitle());
								// The count mirrors what StoryDownloadTask downloads: all three
								// image lists plus the lead image. Example: 2 images, no secondary
								// list, 1 extra and a lead URL add 4; story.html is not counted.
								if(story.getImages() != null)
									totalFiles += story.getImages().size();
								if(story.getSecondaryImages() != null)
									totalFiles += story.getSecondaryImages().size();
								if(story.getExtraImages() != null)
									totalFiles += story.getExtraImages().size();
								if (story.getLeadImageUrl() != null)
									totalFiles++;
								pool.submit(new StoryDownloadTask(id, story));
							}
							   continue;
						}
						if (story.getImages() != null)
							totalFiles += story.getImages().size();
						if (story.getSecondaryImages() != null)
							totalFiles += story.getSecondaryImages().size();
						if (story.getExtraImages() != null)
							totalFiles += story.getExtraImages().size();
						if (story.getLeadImageUrl() != null)
							totalFiles++;
						pool.submit(new StoryDownloadTask(id, story));
					}
				}
			}
				// Posted before addIssuePool can resume the pool, so the total reaches the
				// listener ahead of every file result from this pool.
				final int total = totalFiles;
				mainHandler.post(new Runnable() {
						@Override
						public void run() {
								if (listener != null)
										listener.onIssueFileCount(issue.getIdentifier(), total);
						}
				});

				// Registering an id that already has a pool shuts the old pool down first, so only
				// this pool downloads files for the issue.
				DownloadPoolManager.addIssuePool(id, pool);
		}

		/**
		 * The image URLs are rewritten to bare file names on the copy only, so the original section
		 * still holds remote URLs for downloading.
		 */
		private void storeSection(String issueDir, Section section) {
				// deep copy of the section through a Parcel, so the image names can be rewritten
				Parcel p = Parcel.obtain();
				// writeValue needs a type Parcel supports, such as a Parcelable; rewinding to
				// position 0 is needed to read back what was just written, and recycle returns the
				// Parcel to its pool.
				p.writeValue(section);
				p.setDataPosition(0);
				Section copySection = (Section) p.readValue(Section.class.getClassLoader());
				p.recycle();

				for (Story story : copySection.getStories()) {
						// Every copied story gets a layout, so the stored JSON always carries a
						// layout field.
						if (story.getLayout() == null)
								story.setLayout(new Layout());
						if (story.getImages() != null) for (StoryImage si : story.getImages()) {
								// downloadFileWithRetry saves each story image under getFileName
								// of its remote URL, so the stored name points at the downloaded
								// copy; only the primary image list is rewritten.
								si.setImageUrl(ResourceStorage.getFileName(si.getImageUrl()));
						}
					//Reader 4.0
						if(AppConfig.isReader4) {
							Log.i(tag, " Reader 4, store story " + story);
							// In Reader 4 mode each story is written as its own story-<id>.js from
							// the rewritten copy, for every story in the section whether or not it
							// is downloaded.
							storeStory(issueDir, story);
						}
				}

				//Reader 4.0
				if(AppConfig.isReader4) {
					Log.i(tag, " Reader 4, store section " + section);
					// The table-of-contents file holds only id and name; the stories already sit
					// in their own files.
					writeSectionToc(issueDir, section);
				}
				else{
					Log.i(tag, " NOT Reader 4, store section " + section);
					// Otherwise one file per section, named by its id, wraps the whole rewritten
					// copy under a section key.
					ResourceStorage.writeTextFile(issueDir, section.getSectionId() + ".js",
							"{\"section\":" + new Gson().toJson(copySection) + "}");
				}
		}

		private void writeSectionToc(String issueDir, Section section) {
				JsonObject json = new JsonObject();
				json.addProperty("id", section.getSectionId());
				json.addProperty("section_name", section.getSectionName());
				ResourceStorage.writeTextFile(issueDir, String.format("toc-%s.js", section.getSectionId()), json.toString());
		}

		private void storeStory(String issueDir, Story story) {
				ResourceStorage.writeTextFile(issueDir, String.format("story-%s.js", story.getStoryId()), new Gson().toJson(story));
		}

		private class StoryDownloadTask implements Runnable {
				String issueId;
				Story story;

				private StoryDownloadTask(String id, Story story) {
						issueId = id;
						this.story = story;
				}

				@Override
				public void run() {
						// story.html goes into the story's own subfolder, the same folder its
						// images land in because each image below gets this story id.
						ResourceStorage.writeTextFile(
								ResourceStorage.getIssueSubDir(context, issueId, story.getStoryId()),
								"story.html", story.getHtml());
						ArrayList<StoryImage> images = new ArrayList<>();
						if (story.getImages() != null && story.getImages().size() > 0) {
								images.addAll(story.getImages());
						}
						if (story.getSecondaryImages() != null && story.getSecondaryImages().size() > 0) {
								images.addAll(story.getSecondaryImages());
						}
						if (story.getExtraImages() != null && story.getExtraImages().size() > 0) {
								images.addAll(story.getExtraImages());
						}

						if (story.getLeadImageUrl() != null) {
								// The lead image exists only as a URL, so it is wrapped in a new
								// StoryImage to go through the same download path.
								StoryImage storyImage = new StoryImage();
								storyImage.setImageUrl(story.getLeadImageUrl());
								storyImage.setStoryId(story.getStoryId());
								images.add(storyImage);
						}

						// Images are fetched one after another on this task's thread; a failed
						// image does not stop the rest.
						for (StoryImage storyImage : images) {
								storyImage.setStoryId(story.getStoryId());
								downloadFileWithRetry(issueId, storyImage, 0);
						}

						// Posted once the loop ends, whatever each image's result was.
						mainHandler.post(new Runnable() {
								@Override
								public void run() {
										if (listener != null) {
												listener.onStoryDownloaded(issueId, story.getStoryId());
										}
								}
						});
				}
		}

		private class PdfPageDownloadTask implements Runnable {
				String issueId;
				PDFPage pdfPage;

				private PdfPageDownloadTask(String id, PDFPage pdfPage) {
						issueId = id;
						this.pdfPage = pdfPage;
				}

				@Override
				public void run() {
						downloadFileWithRetry(issueId, pdfPage, 0);
				}
		}

		private class FileDownloadTask implements Runnable {
				String issueId;
				AMFile file;

				private FileDownloadTask(String id, AMFile file) {
						issueId = id;
						this.file = file;
				}

				@Override
				public void run() {
						downloadFileWithRetry(issueId, file, 0);
				}
		}

		/**
		 * currentRetry starts at 0, so a file gets three attempts (0, 1, 2) and a fourth call with
		 * 3 posts Failed; retries recurse on the same thread without delay.
		 */
		private void downloadFileWithRetry(final String issueId, final AMFile file, int currentRetry) {
				if (currentRetry > 2)
						mainHandler.post(new Runnable() {
								@Override
								public void run() {
										if (listener != null)
												listener.onFileDownloadResult(DownloadStatus.Failed, issueId, file);
								}
						});
				else {
						DownloadStatus downloadResult = DownloadStatus.Failed;

						// The type picks source URL, folder and download call: PDF pages use their
						// PDF URL, the pdfs dir and ensureFile with the page checksum; story
						// images go into their story's subfolder; any other file goes into the ads
						// dir.
						if (file instanceof PDFPage) {
								file.setRemoteUrl(((PDFPage) file).getPdfUrl());
								file.setLocalPath(ResourceStorage.getPdfsDir(context, issueId) + "/" + ResourceStorage.getFileName(file.getRemoteUrl()));
								downloadResult = ResourceStorage.ensureFile(
										file.getLocalPath(), file.getRemoteUrl(), ((PDFPage) file).getChecksum());
						} else if (file instanceof StoryImage) {
								file.setRemoteUrl(((StoryImage) file).getImageUrl());
								file.setLocalPath(ResourceStorage.getIssueSubDir(context, issueId, ((StoryImage) file).getStoryId()) + "/" + ResourceStorage.getFileName(file.getRemoteUrl()));
								downloadResult = ResourceStorage.downloadFile(file.getLocalPath(), file.getRemoteUrl());
						} else {
								file.setRemoteUrl(file.getRemoteUrl());
								file.setLocalPath(ResourceStorage.getAdsDir(context, issueId) + "/" + ResourceStorage.getFileName(file.getRemoteUrl()));
								downloadResult = ResourceStorage.downloadFile(file.getLocalPath(), file.getRemoteUrl());
						}

						// A pool shut down by a cancel, a stop or a preview's upgrade runs no download
						// any more: its late results would count toward the issue's next run.
						if (Thread.currentThread().isInterrupted())
								return;
						// Only Failed leads to a retry; NoInternetConnection reports once for the
						// whole issue and stops, and any other status posts nothing for this file.
						if (downloadResult == DownloadStatus.Success) {
								mainHandler.post(new Runnable() {
										@Override
										public void run() {
												if (listener != null)
														listener.onFileDownloadResult(DownloadStatus.Success, issueId, file);
										}
								});
						} else if (downloadResult == DownloadStatus.Failed)
								downloadFileWithRetry(issueId, file, currentRetry + 1);
						else if (downloadResult == DownloadStatus.NoInternetConnection)
								mainHandler.post(new Runnable() {
										@Override
										public void run() {
												if (listener != null)
														listener.onDownloadResult(DownloadStatus.NoInternetConnection, issueId);
										}
								});
				}
		}

		/**
		 * Prepares an issue for reading: the design pack, covers and properties.js are put in
		 * place before onIssuePrepared is posted.
		 */
		private class IssueDownloadTask implements Runnable {
				Issue issue;

				private IssueDownloadTask(Issue issue) {
						this.issue = issue;
				}

				@Override
				public void run() {
						Log.e("IssueDownloader","Download design pack");
						String designPackUrl = issue.getPrimaryDesignThumb();
						DownloadStatus status = DownloadStatus.Success;

						// A missing design URL fails the issue without touching storage.
						if (designPackUrl == null || designPackUrl.isEmpty())
								status = DownloadStatus.Failed;
						else {
								// The folder depends only on the design name, so issues sharing a
								// primary design reuse one extracted pack.
								String designDir = ResourceStorage.getIssueDesignsDir(context, issue.getPrimaryDesignName());
								String packFileName = ResourceStorage.getFileName(designPackUrl);
								File designFile = new File(designDir);
								// listFiles returns null when the path is not a readable
								// directory, which the check below treats like an empty folder.
								File[] files = designFile.listFiles();

								// the design pack is only downloaded when its folder is missing or empty
								if (!designFile.exists() || files == null || files.length <=0 ) {
									// The zip is saved inside the folder it is extracted into.
									status = ResourceStorage.downloadFile(designDir + "/" + packFileName, designPackUrl);
									if (status == DownloadStatus.Success) {
										ZipExtractor extractor = new ZipExtractor();
										try {
											if (extractor.unzip(designDir + "/" + packFileName, designDir, true)) {
												status = DownloadStatus.Success;
											}
												else {
													status = DownloadStatus.Failed;
													// Empties the partial folder so that the next
													// attempt sees it as empty and downloads again.
													ResourceStorage.deleteRecursively(new File(designDir));
											}
										} catch (IOException e) {
											e.printStackTrace();
											status = DownloadStatus.Failed;
											ResourceStorage.deleteRecursively(new File(designDir));
										}
								}
										else{
											// A failed download also clears the folder, so a
											// partial zip left inside does not make it look
											// non-empty next time.
											ResourceStorage.deleteRecursively(new File(designDir));
									}
								}else{
									// A non-empty folder counts as already extracted; its contents
									// are not checked.
									status = DownloadStatus.Success;
								}

						}

						if (status == DownloadStatus.Success) {
								final String issueDir = ResourceStorage.getIssueDir(context, issue.getIdentifier());
								// Cover downloads ignore their result, so a failed cover still
								// leads to onIssuePrepared.
								downloadIssueResources(issue, issueDir);

								// properties.js stores the primary design name under layout.name
								// in the issue folder.
								JSONObject jsonObject = new JSONObject();
								try {
										JSONObject layout = new JSONObject();
										layout.put("name", issue.getPrimaryDesignName());
										jsonObject.put("layout", layout);
										ResourceStorage.writeTextFile(issueDir, "properties.js", jsonObject.toString());
								} catch (Exception e) {
										e.printStackTrace();
								}
								mainHandler.post(new Runnable() {
										@Override
										public void run() {
												if (listener != null)
														listener.onIssuePrepared(issue);
										}
								});
						} else {
								// The status here is Failed or whatever downloadFile returned for
								// the pack, such as NoInternetConnection.
								final DownloadStatus finalStatus = status;
								mainHandler.post(new Runnable() {
										@Override
										public void run() {
												if (listener != null)
														listener.onDownloadResult(finalStatus, issue.getIdentifier());
										}
								});
						}
				}

		}

    /**
     * Unlike IssueDownloadTask, this downloads the pack every time, into the reader folder, and
     * any download or unzip failure deletes that whole folder.
     */
    private class DesignPackDownloadTask implements Runnable {
        DesignPack designPack;

        private DesignPackDownloadTask(DesignPack designPack) {
            this.designPack = designPack;
        }

        @Override
        public void run() {
            Log.e("IssueDownloader","Download design pack");
            String designPackUrl = designPack.getPackUrl();
            DownloadStatus status = DownloadStatus.Success;

            if (designPackUrl == null || designPackUrl.isEmpty())
                status = DownloadStatus.Failed;
            else {
                String readerDir = ResourceStorage.getReaderDir(context);
                String packFileName = ResourceStorage.getFileName(designPackUrl);
                status = ResourceStorage.downloadFile(readerDir + "/" + packFileName, designPackUrl);

                if (status == DownloadStatus.Success) {
                    Log.i("download DesignPage","success");
                    ZipExtractor extractor = new ZipExtractor();
                    try {
                        if (extractor.unzip(readerDir + "/" + packFileName, readerDir, true)) {
                            Log.i("unzip DesignPage","success");
                            status = DownloadStatus.Success;
                        }
                        else {
                            Log.i("unzip DesignPage","false");
                            status = DownloadStatus.Failed;
                            ResourceStorage.deleteRecursively(new File(readerDir));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = DownloadStatus.Failed;
                        ResourceStorage.deleteRecursively(new File(readerDir));
                    }
                }
                else{
                    Log.i("download DesignPage","false");
                    ResourceStorage.deleteRecursively(new File(readerDir));
                }

            }

            if (status == DownloadStatus.Success) {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject layout = new JSONObject();
                    // The layout name comes from the static AppConfig.layoutName, and the file
                    // goes into the designs dir, not the reader dir the pack was extracted to.
                    layout.put("name", AppConfig.layoutName);
                    jsonObject.put("layout", layout);
                    ResourceStorage.writeTextFile(ResourceStorage.getDesignsDir(context), "properties.js", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null issue tells the listener that a design pack, not an issue, is
                        // ready.
                        if (listener != null)
                            listener.onIssuePrepared(null);
                    }
                });
            } else {
                final DownloadStatus finalStatus = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onDownloadResult(finalStatus, "");
                    }
                });
            }
        }

    }

    /**
     * Extracts the pack into the issues folder and deletes the pack's zip on failure. It posts no
     * listener callback for either outcome.
     */
    private class RemoteDesignPackTask implements Runnable {
        String packUrl;

        private RemoteDesignPackTask(String packUrl) {
            this.packUrl = packUrl;
        }

        @Override
        public void run() {
            Log.e("IssueDownloader","Download design pack");
            DownloadStatus status = DownloadStatus.Success;

            if (packUrl == null || packUrl.isEmpty())
                status = DownloadStatus.Failed;
            else {
                String issuesDir = ResourceStorage.getIssuesDir(context);
                String packFileName = ResourceStorage.getFileName(packUrl);
                // The zip is saved directly in the issues folder and extracted there.
                DownloadStatus downloadResult = ResourceStorage.downloadFile(issuesDir + "/" + packFileName, packUrl);

                if (downloadResult == DownloadStatus.Success) {
                    Log.i("download Reader2","success");
                    ZipExtractor extractor = new ZipExtractor();
                    try {
                        if (extractor.unzip(issuesDir + "/" + packFileName, issuesDir, true)) {
                            Log.i("unzip Reader2","success");
                            status = DownloadStatus.Success;
                        }
                        else {
                            Log.i("unzip Reader2","false");
                            status = DownloadStatus.Failed;
                            new File(issuesDir, packFileName).delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = DownloadStatus.Failed;
                        new File(issuesDir, packFileName).delete();
                    }
                }
                else{
                    Log.i("download Reader2","false");
                    new File(issuesDir, packFileName).delete();
                }

            }
        }

    }
		/**
		 * Each cover is saved in the issue folder under its URL's file name; the three downloads
		 * run in sequence on the main-pool thread and their statuses are discarded.
		 */
		private void downloadIssueResources(Issue issue, String issueDir) {
				ResourceStorage.downloadFile(
						issueDir + "/" + ResourceStorage.getFileName(issue.getCoverImageUrl()),
						issue.getCoverImageUrl()
				);

				ResourceStorage.downloadFile(
						issueDir + "/" + ResourceStorage.getFileName(issue.getCoverThumb()),
						issue.getCoverThumb()
				);

				ResourceStorage.downloadFile(
						issueDir + "/" + ResourceStorage.getFileName(issue.getCoverAlt()),
						issue.getCoverAlt()
				);
		}
}
