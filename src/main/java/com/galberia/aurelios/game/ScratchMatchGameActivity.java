/*
 * Runs a scratch-card matching game: an eight-slot board and its item catalogue arrive through the
 * launching Intent, the board values are decoded with a digit code, and each slot shows an item
 * image under a scratchable cover. The first launch of onResume loads the game, then the images,
 * then arms the scratch views, since the later steps read the decoded board and the views that
 * onPostCreate looked up. Each card counts as revealed once more than 45 percent of it is
 * scratched. The first reveal reports one item to the server, and the second locks the screen and
 * reports both. The server reply, or a local comparison if the reply is null, is shown in a dialog
 * that closes the activity.
 */
package com.galberia.aurelios.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.network.ScratchMatchRequest;
import com.galberia.network.VolleyErrorParser;
import com.galberia.models.ScratchItem;
import com.galberia.models.ScratchMatchGame;
import com.galberia.models.ScratchMatchGameResult;
import com.winsontan520.WScratchView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScratchMatchGameActivity extends BaseActivity {

	/**
	 * Revealed item images, one per board position in order. Each view's tag doubles as its
	 * revealed flag: unset means hidden, and the string "true" means already counted.
	 */
	private ImageView mainItem1, mainItem2, mainItem3, mainItem4,
			mainItem5, mainItem6, mainItem7, mainItem8;

	/**
	 * Scratchable covers laid over the matching item views, same position order as the item views.
	 */
	private WScratchView scratchView1, scratchView2, scratchView3, scratchView4,
			scratchView5, scratchView6, scratchView7, scratchView8;

	/**
	 * The first bitmap covers playable slots; the second replaces the cover on slots the board
	 * does not fill.
	 */
	private Bitmap scratchCopyBitmap, emptyScratchBitmap;

	/**
	 * Guards onResume so the game is loaded and wired only once per instance, not on every return
	 * to the foreground.
	 */
	private boolean started;

	/**
	 * Catalogue keyed by the decimal string of each item's scratch id, matched against decoded
	 * board values turned into strings.
	 */
	private Map<String, ScratchItem> scratchItemsById;
	/**
	 * Item id per position after decodeBoard has run; only indexes 0 to 7 are ever shown.
	 */
	private ArrayList<Integer> board;
	private String boardCode;
	private String uuid;

	protected ImageLoader imageLoader;

	protected DisplayImageOptions imageOptions;

	/**
	 * Number of cards revealed so far. Only the values 1 and 2 trigger any work in
	 * onCardScratched.
	 */
	private int clickCount = 0;

	/**
	 * Decoded item id and position of the first revealed card, kept so the second reveal can
	 * report both.
	 */
	private int firstItem = 0;

	private int firstPosition = 0;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scratch_match_game);

		started = false;
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and a missing or failed URL shows the default
		// icon instead.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_default).showImageOnFail(R.drawable.icon_default)
				.cacheOnDisk(true).build();
	}

	@Override
	protected boolean isCustomLayout() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Views are looked up here rather than in onCreate. Android calls onPostCreate before
		// onResume, so they exist when setupScratchViews runs.
		mainItem1 = (ImageView) findViewById(R.id.scratch_main_item1);
		mainItem2 = (ImageView) findViewById(R.id.scratch_main_item2);
		mainItem3 = (ImageView) findViewById(R.id.scratch_main_item3);
		mainItem4 = (ImageView) findViewById(R.id.scratch_main_item4);
		mainItem5 = (ImageView) findViewById(R.id.scratch_main_item5);
		mainItem6 = (ImageView) findViewById(R.id.scratch_main_item6);
		mainItem7 = (ImageView) findViewById(R.id.scratch_main_item7);
		mainItem8 = (ImageView) findViewById(R.id.scratch_main_item8);

		scratchView1 = (WScratchView) findViewById(R.id.scratch_view1);
		scratchView2 = (WScratchView) findViewById(R.id.scratch_view2);
		scratchView3 = (WScratchView) findViewById(R.id.scratch_view3);
		scratchView4 = (WScratchView) findViewById(R.id.scratch_view4);
		scratchView5 = (WScratchView) findViewById(R.id.scratch_view5);
		scratchView6 = (WScratchView) findViewById(R.id.scratch_view6);
		scratchView7 = (WScratchView) findViewById(R.id.scratch_view7);
		scratchView8 = (WScratchView) findViewById(R.id.scratch_view8);

		scratchCopyBitmap = BitmapFactory
				.decodeResource(getResources(), R.drawable.scratch_copy);

		emptyScratchBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.empty_scratch);

		// All eight covers share one decoded bitmap instance. setupScratchViews later swaps in the
		// empty bitmap for unused slots.
		scratchView1.setScratchBitmap(scratchCopyBitmap);
		scratchView2.setScratchBitmap(scratchCopyBitmap);
		scratchView3.setScratchBitmap(scratchCopyBitmap);
		scratchView4.setScratchBitmap(scratchCopyBitmap);
		scratchView5.setScratchBitmap(scratchCopyBitmap);
		scratchView6.setScratchBitmap(scratchCopyBitmap);
		scratchView7.setScratchBitmap(scratchCopyBitmap);
		scratchView8.setScratchBitmap(scratchCopyBitmap);

	}

	@Override
	public void onResume() {
		super.onResume();
		// loadGame must come first because loadImages and setupScratchViews both read board and
		// the catalogue it fills.
		if (!started) {
			started = true;
			loadGame();
			loadImages();
			setupScratchViews();
		}
	}

	/**
	 * Each present position gets the image of the catalogue item whose id equals the decoded board
	 * value. A decoded value with no catalogue entry makes get return null, and the getImageUrl
	 * call then throws.
	 */
	private void loadImages() {
		if (board != null) {
			if (board.size() > 0) {
				if (board.size() >= 1) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(0).intValue()))
									.getImageUrl(), mainItem1, imageOptions);
				}
				if (board.size() >= 2) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(1).intValue()))
									.getImageUrl(), mainItem2, imageOptions);
				}
				if (board.size() >= 3) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(2).intValue()))
									.getImageUrl(), mainItem3, imageOptions);
				}
				if (board.size() >= 4) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(3).intValue()))
									.getImageUrl(), mainItem4, imageOptions);
				}
				if (board.size() >= 5) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(4).intValue()))
									.getImageUrl(), mainItem5, imageOptions);
				}
				if (board.size() >= 6) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(5).intValue()))
									.getImageUrl(), mainItem6, imageOptions);
				}
				if (board.size() >= 7) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(6).intValue()))
									.getImageUrl(), mainItem7, imageOptions);
				}
				if (board.size() >= 8) {
					imageLoader.displayImage(scratchItemsById
									.get(Integer.toString(board.get(7).intValue()))
									.getImageUrl(), mainItem8, imageOptions);
				}
			}
		}
	}

	/**
	 * The serialized game and the board code come from two Intent extras whose keys are string
	 * resources. Any exception is printed and swallowed, so fields assigned before the failing
	 * step keep their values and the rest stay as they were.
	 */
	private void loadGame() {
		try {
			ScratchMatchGame game = (ScratchMatchGame) getIntent().getSerializableExtra(getString(R.string.SCRATCH_MATCH_BOARD));
			boardCode = getIntent().getStringExtra(getString(R.string.SCRATCH_MATCH_BOARD_CODE));
			// board holds the list the game object returned, so decodeBoard changes that same list
			// in place.
			board = game.getBoard();
			decodeBoard();
			scratchItemsById = new HashMap<String, ScratchItem>();
			ArrayList<ScratchItem> items = game.getArrScratchItemsArray();
			// A later item with the same scratch id replaces an earlier one in the map.
			for (int i = 0; i < items.size(); i++) {
				scratchItemsById.put(
						Integer.toString(items.get(i).getScratchId()),
						items.get(i));
			}
			uuid = game.getUuid();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Subtracts the code's digits from the board values, first walking the code
	// backwards, then forwards, wrapping around the code as needed.
	private void decodeBoard() {
		// Example with board [10, 12, 14] and code "123". The backward pass subtracts 3, 2 and 1,
		// giving [7, 10, 13]. The forward pass subtracts 1, 2 and 3, giving [6, 8, 10]. An empty
		// code skips both loops, and a non-digit character makes Character.digit return -1, which
		// adds 1 instead.
		int j = boardCode.length() - 1;
		for (int pos = 0; pos < board.size() && j >= 0; pos++) {
			board.set(pos, (board.get(pos) - Character.digit(boardCode.charAt(j), 10)));
			j--;
			// Resetting j keeps the j >= 0 test true, so when the code is shorter than the board
			// the loop runs over the whole board by reusing the code.
			if (j < 0) {
				j = boardCode.length() - 1;
			}
		}
		j = 0;
		// With a non-empty code, j wraps to 0 and stays within range, so this pass also covers
		// every board position.
		for (int pos = 0; pos < board.size() && j <= boardCode.length() - 1; pos++) {
			board.set(pos, (board.get(pos) - Character.digit(boardCode.charAt(j), 10)));
			j++;
			if (j > boardCode.length() - 1) {
				j = 0;
			}
		}
	}
	
	/**
	 * Slots beyond the board size get the empty cover and cannot be scratched, so their callbacks
	 * never report a card. For example, a 5-entry board locks slots 6 to 8.
	 */
	private void setupScratchViews() {

		if (board != null && board.size() >= 1) {
			scratchView1.setScratchable(true);
		} else {
			scratchView1.setScratchBitmap(emptyScratchBitmap);
			scratchView1.setScratchable(false);
		}
		if (board != null && board.size() >= 2) {
			scratchView2.setScratchable(true);
		} else {
			scratchView2.setScratchBitmap(emptyScratchBitmap);
			scratchView2.setScratchable(false);
		}
		if (board != null && board.size() >= 3) {
			scratchView3.setScratchable(true);
		} else {
			scratchView3.setScratchBitmap(emptyScratchBitmap);
			scratchView3.setScratchable(false);
		}
		if (board != null && board.size() >= 4) {
			scratchView4.setScratchable(true);
		} else {
			scratchView4.setScratchBitmap(emptyScratchBitmap);
			scratchView4.setScratchable(false);
		}
		if (board != null && board.size() >= 5) {
			scratchView5.setScratchable(true);
		} else {
			scratchView5.setScratchBitmap(emptyScratchBitmap);
			scratchView5.setScratchable(false);
		}
		if (board != null && board.size() >= 6) {
			scratchView6.setScratchable(true);
		} else {
			scratchView6.setScratchBitmap(emptyScratchBitmap);
			scratchView6.setScratchable(false);
		}
		if (board != null && board.size() >= 7) {
			scratchView7.setScratchable(true);
		} else {
			scratchView7.setScratchBitmap(emptyScratchBitmap);
			scratchView7.setScratchable(false);
		}
		if (board != null && board.size() >= 8) {
			scratchView8.setScratchable(true);
		} else {
			scratchView8.setScratchBitmap(emptyScratchBitmap);
			scratchView8.setScratchable(false);
		}

		scratchView1.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				// A null tag parses as false, so an untouched card passes. Setting the tag to
				// "true" before reporting stops later scratch events on the same card from
				// counting it twice.
				if (!Boolean.parseBoolean((String) mainItem1.getTag())) {
					if (percent > 45) {
						mainItem1.setTag("true");
						((ImageView) findViewById(R.id.middle_item1))
								.setBackgroundResource(R.drawable.image_border);
						// The size check matches the scratchable test above, so board.get never
						// goes past the end of the list.
						if (board.size() >= 1) {
							onCardScratched(board.get(0), 0);
						}
					}
				}
			}
		});
		scratchView2.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem2.getTag())) {
					if (percent > 45) {
						mainItem2.setTag("true");
						((ImageView) findViewById(R.id.middle_item2))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 2) {
							onCardScratched(board.get(1), 1);
						}
					}
				}
			}
		});
		scratchView3.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem3.getTag())) {
					if (percent > 45) {
						mainItem3.setTag("true");
						((ImageView) findViewById(R.id.middle_item3))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 3) {
							onCardScratched(board.get(2), 2);
						}
					}
				}
			}
		});
		scratchView4.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem4.getTag())) {
					if (percent > 45) {
						mainItem4.setTag("true");
						((ImageView) findViewById(R.id.middle_item4))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 4) {
							onCardScratched(board.get(3), 3);
						}
					}
				}
			}
		});
		scratchView5.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem5.getTag())) {
					if (percent > 45) {
						mainItem5.setTag("true");
						((ImageView) findViewById(R.id.middle_item5))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 5) {
							onCardScratched(board.get(4), 4);
						}
					}
				}
			}
		});
		scratchView6.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem6.getTag())) {
					if (percent > 45) {
						mainItem6.setTag("true");
						((ImageView) findViewById(R.id.middle_item6))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 6) {
							onCardScratched(board.get(5), 5);
						}
					}
				}
			}
		});
		scratchView7.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem7.getTag())) {
					if (percent > 45) {
						mainItem7.setTag("true");
						((ImageView) findViewById(R.id.middle_item7))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 7) {
							onCardScratched(board.get(6), 6);
						}
					}
				}
			}
		});
		scratchView8.setOnScratchCallback(new WScratchView.OnScratchCallback() {

			@Override
			public void onScratch(float percent) {
				if (!Boolean.parseBoolean((String) mainItem8.getTag())) {
					if (percent > 45) {
						mainItem8.setTag("true");
						((ImageView) findViewById(R.id.middle_item8))
								.setBackgroundResource(R.drawable.image_border);
						if (board.size() >= 8) {
							onCardScratched(board.get(7), 7);
						}
					}
				}
			}
		});
	}

	/**
	 * The argument is the decoded item id at the scratched position. Only the first two reveals do
	 * anything; a third or later reveal just raises the counter.
	 */
	private void onCardScratched(int scratchedItemId, int position) {

		clickCount++;

		if (clickCount == 1) {
			firstItem = scratchedItemId;
			firstPosition = position;
			// The first reveal reports only the first item and position. The second-item fields
			// are null, and the response listener reads that as a partial report and shows no
			// dialog.
			sendResult(false, Integer.toString(firstItem), null, Integer.toString(position), null);
		}

		if (clickCount == 2) {
			// hiddenWall is made visible with a click listener that does nothing, so it absorbs
			// taps on the remaining cards while the final result is pending.
			findViewById(R.id.hiddenWall).setVisibility(View.VISIBLE);
			findViewById(R.id.hiddenWall).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Both branches send the same final report, with the first and second ids and
			// positions. Deciding win or loss is left to the server reply, or to the listener's
			// own comparison when the reply is null.
			if (firstItem == scratchedItemId) {
				sendResult(true, Integer.toString(firstItem), Integer.toString(scratchedItemId), Integer.toString(firstPosition), Integer.toString(position));
			} else {
				sendResult(true, Integer.toString(firstItem), Integer.toString(scratchedItemId), Integer.toString(firstPosition), Integer.toString(position));
			}
		}
	}

	/**
	 * isMatchPegged is true only for the final report. It shows a progress dialog that cannot be
	 * cancelled and stays up until a response or an error dismisses it.
	 */
	private void sendResult(final boolean isMatchPegged, final String firstItemId, final String secondItemId, final String firstPosition, final String secondPosition) {
		if (isMatchPegged) {
			showProgressDialog("", "", false);
		}
		Response.Listener<ScratchMatchGameResult> listener = new Response.Listener<ScratchMatchGameResult>() {
			@Override
			public void onResponse(ScratchMatchGameResult response) {
				handleResult(response);
			}

			public void handleResult(ScratchMatchGameResult result) {
				dismissProgressDialog();
				// A null second item marks the first-reveal report, whose response needs no
				// feedback beyond clearing any progress dialog.
				if (secondItemId != null) {
					try {
						String alertTitle;
						String alertMessage;
						if (result != null) {
							alertTitle = result.getMessage().getTitle();
							alertMessage = result.getMessage().getContent();
						} else {
							// Without a server message, the outcome is decided locally: equal
							// decoded ids mean a win.
							if (firstItemId.equals(secondItemId)) {
								alertTitle = getString(R.string.win_title);
								alertMessage = getString(R.string.win_msg);
							} else {
								alertTitle = getString(R.string.loose_title);
								alertMessage = getString(R.string.loose_msg);
							}
						}
						// The game is marked as played in the session before the outcome dialog
						// appears, whichever button the user then presses.
						SessionManager.getInstance().setGamePlayed(true);
						showTwoButtonDialog(ScratchMatchGameActivity.this,
								alertTitle, alertMessage,
								new OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										String officialLink = SessionManager.getInstance().getSettings().getTermsAndConditionsUrl();

										if (null == officialLink || officialLink.trim().length() == 0) {
											officialLink = "http://www.restaurant.example";
										} else if(!officialLink.startsWith("http")){
											officialLink = "http://" + officialLink;
										}

										Intent goToMyBrowser = new Intent(Intent.ACTION_VIEW);
										goToMyBrowser.setData(Uri.parse(officialLink));
										startActivity(goToMyBrowser);
										finish();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										dialogInterface.dismiss();
										finish();
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				dismissProgressDialog();
				final VolleyErrorParser parser = new VolleyErrorParser(err);
				// A 404 shows a generic technical-issue message and keeps the activity open. Any
				// other error shows the parser's message and closes the activity when
				// acknowledged.
				if (parser.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					showOneButtonDialog(ScratchMatchGameActivity.this, null, getString(R.string.str_TechnicalIssue), new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					showOneButtonDialog(ScratchMatchGameActivity.this, null, parser.getErrorMessage(), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
				}
			}
		};
		// The current time in milliseconds is passed as a string along with the game uuid and the
		// reported ids and positions. The parsed result type is taken from the TypeToken.
		NetworkClient.getRequestQueue().add(new ScratchMatchRequest(this, new TypeToken<ScratchMatchGameResult>() {
		}.getType(), uuid, firstItemId, secondItemId, firstPosition, secondPosition, listener, errorListener, String.valueOf(System.currentTimeMillis())));
	}

	@Override
	public void showProgressDialog(String title, String message, boolean cancelable) {
		// Dismissing first means a new dialog never leaves an earlier one showing with no
		// remaining reference.
		dismissProgressDialog();
		try {
			progressDialog = ProgressDialog.show(this, title, message, true, cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismissProgressDialog() {
		try {
			// Dismissing is safe to call with no dialog or one already closed. Exceptions, for
			// example from a window that is gone, are printed rather than thrown.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null listener is replaced by one that only dismisses the dialog. Together with
	 * setCancelable(false), the key listener that consumes every key, Back included, leaves the OK
	 * button as the only way out.
	 */
	public void showOneButtonDialog(Activity activity, String title,
									String message, OnClickListener buttonClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(0);
		if (buttonClickListener == null)
			buttonClickListener = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				return true;
			}
		});
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.ok),
				buttonClickListener);
		builder.create().show();
	}

	/**
	 * The negative button is labelled OK and the positive button "Official Rules". Either null
	 * handler falls back to plain dismissal, and an empty message is left unset so the dialog
	 * shows only its title.
	 */
	public void showTwoButtonDialog(Activity activity, String title,
									String message, OnClickListener positiveClickEventHandler,
									OnClickListener negativeClickEventHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}
		builder.setIcon(0);
		if (null == negativeClickEventHandler) {
			negativeClickEventHandler = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		if (null == positiveClickEventHandler) {
			positiveClickEventHandler = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		builder.setCancelable(false);
		builder.setNegativeButton(activity.getString(R.string.ok), negativeClickEventHandler);
		builder.setPositiveButton("Official Rules", positiveClickEventHandler);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// The view, catalogue and loader references are cleared, and the progress dialog is
		// dismissed, before the superclass tears down the activity.
		scratchView1 = scratchView2 = scratchView3 = scratchView4 = scratchView5 =
				scratchView6 = scratchView7 = scratchView8 = null;
		mainItem1 = mainItem2 = mainItem3 = mainItem4 = mainItem5 =
				mainItem6 = mainItem7 = mainItem8 = null;
		scratchItemsById = null;
		dismissProgressDialog();
		imageLoader = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes this activity, and the game launcher is then started as a new
		// activity.
		super.onBackPressed();
		Intent intentGameLauncher = new Intent(this, GameLauncherActivity.class);
		startActivity(intentGameLauncher);
	}

}
