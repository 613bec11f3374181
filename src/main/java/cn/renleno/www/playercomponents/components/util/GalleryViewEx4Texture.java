/*
 * Plays a looping slideshow of an element's images on a TextureView, with swipe, fling, pinch-zoom
 * and tap handling, and can keep several devices on the same image through UDP messages. The
 * images form a circular doubly linked ring of ImageItem that DrawThread builds when it starts.
 * currentImageItem is the shared cursor, and the draw, click-change, receive and gesture paths all
 * move it. ChangeThread checks once a second whether the current image's time is up and hands a
 * transition to DrawThread, which ticks every 20 ms, while DecodeThread loads the current image
 * and its neighbours. Call setElement before start; start runs the threads once the surface
 * exists, pause freezes them, and stop closes the socket and ends them.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ItemData;
import cn.renleno.www.playercomponents.config.IPlayerConfig;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.NotifyPackage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class GalleryViewEx4Texture extends TextureView {
	/**
	 * Timer for automatic advance. Once a second it compares the time elapsed since the last
	 * change with the current item's length and, when that time is due, installs a transition on
	 * DrawThread. It never moves currentImageItem itself; DrawThread does that when the animation
	 * reports its last frame.
	 */
	private class ChangeThread extends Thread {
		private boolean stopRequested = false;
		private boolean paused = false;

		/**
		 * Reset on each change and on every tick while paused, so resuming waits a full interval
		 * instead of changing at once.
		 */
		private Date lastChangeTime = new Date();
		public ChangeThread() {
			super("GalleryViewEx.ChangeThread");
			lastChangeTime = new Date();
		}
		public synchronized void requestStop() {
			this.stopRequested = true;
			interrupt();
		}
		public synchronized void setPaused(boolean paused) {
			this.paused = paused;
		}
		@Override
		public void run() {
			while (!this.stopRequested) {
				try {
					if (GalleryViewEx4Texture.this.currentImageItem != null) {
						if (!this.paused) {
							// Within 30 seconds of a touch nothing happens, but lastChangeTime is
							// not reset here, so a change can fire on the first tick after the
							// touch window closes if the length has already passed.
							if (!inTouching()) {
								// The difference is in milliseconds, the same unit as
								// ImageItem.length, e.g. 5200 elapsed against the default 5000 is
								// due.
								long seconds = new Date().getTime()
										- this.lastChangeTime.getTime();
					
								// 当同步控制制打开&&发送端 或者 同步控制制关闭 或者 未同步 或者 超时 时 且超过刷新时间
								if ((isSync && isSend) || !isSync || !isSynced || socketTimeOut) {
									// Reached when this device may advance on its own: sync is
									// off, it is the sender, it is not synced, or a receive
									// failure set socketTimeOut. A synced receiver without a
									// timeout is moved by ReceiveThread instead.
									if (seconds >= GalleryViewEx4Texture.this.currentImageItem.length) {
										this.lastChangeTime = new Date();
	
										ViewGroup.LayoutParams params = GalleryViewEx4Texture.this
												.getLayoutParams();
										// The item's own animation name selects the transition
										// from the current bitmap to the next one, sized to the
										// layout.
										GalleryViewEx4Texture.this.drawThread
												.setAnimation(Animations.getAnimation(
														GalleryViewEx4Texture.this.currentImageItem.animation,
														params.width,
														params.height,
														GalleryViewEx4Texture.this.currentImageItem.bitmap,
														GalleryViewEx4Texture.this.currentImageItem.next.bitmap,
														20));
	
										// Listeners hear the next index at the moment the
										// transition starts, before the cursor actually moves.
										if (GalleryViewEx4Texture.this.changeCallback != null) {
											GalleryViewEx4Texture.this.changeCallback
													.change(GalleryViewEx4Texture.this.currentImageItem.next.index);
											GalleryViewEx4Texture.this.changeCallback
													.change(true,
															GalleryViewEx4Texture.this.currentImageItem.next.index);
										}
									}
								}
							}
						} else {
							this.lastChangeTime = new Date();
						}
					}
	
					// An interrupt from requestStop, or any other exception in the loop, is caught
					// below and ends the thread.
					Thread.sleep(1000);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
	
					break;
				}
			}
		}
	}

	/**
	 * Follower side of sync. It blocks on the socket for a datagram and unpacks a comma-separated
	 * message in SendThread's format (time, device id, type, element id, resource id, index). It
	 * acts on a "picture" message only when the message comes from the configured sender, names
	 * this element, and carries an in-range index whose resource id matches. In that case it walks
	 * the ring forward to that index and animates to it.
	 */
	private class ReceiveThread extends Thread
	{
		private volatile boolean stopRequested = false;
		private String sDevId;
		private String elementId;
		private String resourceID;

		public ReceiveThread()
		{
			super("ReceiveThread");
		}
		public synchronized void requestStop()
		{
			this.stopRequested = true;
			interrupt();
		}

		@Override
		public void run()
		{
			while (!this.stopRequested)
			{
				try
				{
					if (socket != null)
					{
						// DatagramSocket.receive truncates datagrams longer than this 1024-byte
						// buffer.
						byte[] byRecv = new byte[1024];
						DatagramPacket p = new DatagramPacket(byRecv, byRecv.length);
						// Blocks until the 60 s SO_TIMEOUT set in start. A timeout or a closed
						// socket throws into the catch below, which sets isSynced false and
						// socketTimeOut true so that ChangeThread resumes local advancing.
						GalleryViewEx4Texture.this.socket.receive(p);
						String macString = NotifyPackage.unpack(p.getData(), 0, p.getLength());
						if (macString.endsWith("\r\n"))
						{
							macString = macString.substring(0, macString.length() - 2);
						}
						String[] info = macString.split(",");
						// Fields are taken by position. A message with fewer than six fields
						// throws ArrayIndexOutOfBoundsException and is treated like a receive
						// failure.
						String messageType = info[2];
						if (messageType.equals("picture"))
						{
							// Any picture message that arrives after a failure restores following
							// before the checks below run. A check that then fails sets
							// socketTimeOut again.
							if (GalleryViewEx4Texture.this.socketTimeOut)
							{
								GalleryViewEx4Texture.this.isSynced = true;
								GalleryViewEx4Texture.this.socketTimeOut = false;
							}

							this.sDevId = info[1];
							this.elementId = info[3];
							this.resourceID = info[4];
							GalleryViewEx4Texture.this.sendIndex = Integer.parseInt(info[5]);
							if (GalleryViewEx4Texture.this.sDeviceId.equals(this.sDevId))
							{
								if (GalleryViewEx4Texture.this.isSynced)
								{
									String eId = GalleryViewEx4Texture.this.element.getElementData().get("id");
									if (eId.equals(this.elementId))
									{
										List<ItemData> items = GalleryViewEx4Texture.this.element.getElementData()
												.getItems();
										// An out-of-range index drops the message, and the
										// continue also skips the 100 ms pause.
										if (GalleryViewEx4Texture.this.sendIndex < 0
												|| GalleryViewEx4Texture.this.sendIndex >= items.size())
										{
											continue;
										}
										ItemData imageData = (items.get(GalleryViewEx4Texture.this.sendIndex));
										if (this.resourceID.equals(imageData.get("id")))
										{
											// When the index already matches the cursor, nothing
											// is done. Otherwise the loop steps forward one item
											// at a time. Example with 4 items, showing 1 and told
											// 0: the cursor moves to 2 and then 3, and finds next
											// is 0, so it animates from 3 to 0 rather than from 1.
											if ((GalleryViewEx4Texture.this.sendIndex != GalleryViewEx4Texture.this.currentImageItem.index)
													&& (GalleryViewEx4Texture.this.sendIndex < items.size()))
											{
												while (true)
												{
													ImageItem cus = GalleryViewEx4Texture.this.currentImageItem.next;
													if (cus.index == GalleryViewEx4Texture.this.sendIndex)
													{
														ViewGroup.LayoutParams params = GalleryViewEx4Texture.this.getLayoutParams();
														GalleryViewEx4Texture.this.drawThread.setAnimation(Animations.getAnimation(cus.previous.animation, params.width, params.height, cus.previous.bitmap, cus.bitmap, 20));

														if (GalleryViewEx4Texture.this.changeCallback != null)
														{
															GalleryViewEx4Texture.this.changeCallback.change(cus.index);
															GalleryViewEx4Texture.this.changeCallback.change(true,	cus.index);
														}
														// The cursor is set here, so DrawThread's
														// end-of-animation step must not advance it again.
														// Its condition skips that for a synced receiver
														// without a timeout.
														GalleryViewEx4Texture.this.currentImageItem = cus;
														break;
													}
													GalleryViewEx4Texture.this.currentImageItem = cus;
												}
											}
										} else
										{
											// A resource id that does not match, a different
											// element, or a different sender all set
											// socketTimeOut, so this device runs on its own timer
											// until a matching message clears it.
											GalleryViewEx4Texture.this.socketTimeOut = true;
										}
									} else
									{
										GalleryViewEx4Texture.this.socketTimeOut = true;
									}
								}
							} else
							{
								GalleryViewEx4Texture.this.socketTimeOut = true;
							}
						}
					}
				} catch (Exception e)
				{
					// The continue skips the pause, so after a failure the loop retries receiving
					// right away, as long as stopRequested is still false.
					GalleryViewEx4Texture.this.isSynced = false;
					ComponentLogWriter.getLogWriter().log(e);
					GalleryViewEx4Texture.this.socketTimeOut = true;
					continue;
				}
				try
				{
					Thread.sleep(100);
				} catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
	}

	
	
	/**
	 * Leader side of sync. Once a second it packs
	 * "time,deviceId,picture,elementId,resourceId,index" for the current item with NotifyPackage
	 * and sends it to ip:port, which is the broadcast address by default. The one-permit semaphore
	 * serialises sends, and the acquired flag makes sure a permit is released only if acquire
	 * succeeded, since requestStop can interrupt acquire.
	 */
	private class SendThread extends Thread
	{
		private volatile boolean stopRequested = false;

		public SendThread()
		{
			super("SendThread");
		}
		public synchronized void requestStop()
		{
			this.stopRequested = true;
			interrupt();
		}

		@Override
		public void run()
		{
			while (!this.stopRequested)
			{							
				boolean acquired = false;
				try
				{
					GalleryViewEx4Texture.this.sendSemaphore.acquire();
					acquired = true;
					
					long nowTime = System.currentTimeMillis();
					String elementId = GalleryViewEx4Texture.this.element.getElementData().get("id");
					List<ItemData> items = GalleryViewEx4Texture.this.element.getElementData().getItems();
					// Before DrawThread has built the ring, currentImageItem is null. The
					// resulting exception is logged, and the next attempt comes a second later.
					ItemData idata = items.get(GalleryViewEx4Texture.this.currentImageItem.index);
					String resourceID = idata.get("id");
					int currentIndex = GalleryViewEx4Texture.this.currentImageItem.index;
					String strMessage = String.format("%d,%s,%s,%s,%s,%d\r\n",
							nowTime,
							GalleryViewEx4Texture.this.deviceId,
							"picture",
							elementId,
							resourceID,
							currentIndex);

					byte data[] = NotifyPackage.pack(strMessage);
					
					// The destination is resolved again on every send, so changes to ip take
					// effect on the next message.
					InetAddress destAddr = InetAddress.getByName(GalleryViewEx4Texture.this.ip);
					DatagramPacket datagramPacket = new DatagramPacket(data,
							data.length, destAddr, GalleryViewEx4Texture.this.port);
					GalleryViewEx4Texture.this.socket.send(datagramPacket);
				} catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				} finally
				{
					if (acquired)
						GalleryViewEx4Texture.this.sendSemaphore.release();
				}
				try
				{
					// An interrupt during the sleep ends the loop. An interrupt during acquire is
					// caught above, and the loop condition then sees stopRequested.
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					ComponentLogWriter.getLogWriter().log(e);
					break;
				}
			}
		}
	}


	/**
	 * Owns the ring and the horizontal pixel offset of the current image. A positive offset slides
	 * the current image right and shows the previous one on the left; a negative offset shows the
	 * next one on the right. Each tick it redraws if invalidated, plays one animation frame and
	 * applies one queued offset step.
	 */
	private class DrawThread extends Thread
	{
		private Animations.IAnimation animation;
		private ImageItem cusimageitem;
		private ClickChangeThread cct;

		private boolean stopRequested;

		private int offset;
		/**
		 * Target offsets consumed one per tick, so a snap of 12 entries takes about 240 ms plus
		 * drawing time.
		 */
		private List<Integer> offsetList;
		/**
		 * Set by decoding, by offset changes and by ClickChangeThread, and cleared after each
		 * redraw attempt.
		 */
		private boolean invalidated;
		private boolean paused;

		public DrawThread()
		{
			super("GalleryViewEx.DrawThread");

			this.stopRequested = false;
			this.offset = 0;
			this.offsetList = new ArrayList<Integer>();
			this.invalidated = true;
			this.paused = false;
		}
		public synchronized void setAnimation(Animations.IAnimation animation)
		{
			this.animation = animation;
		}
		public synchronized void setPaused(boolean paused)
		{
			this.paused = paused;
		}

		/**
		 * Targets offset +width. When increaseOffset reaches it, the cursor moves to previous and
		 * the offset wraps to 0 (e.g. 800 % 800).
		 */
		public synchronized void previous()
		{
			int width = GalleryViewEx4Texture.this.getLayoutParams().width;
			increaseOffsetTo(width);
		}
		public synchronized void current()
		{
			increaseOffsetTo(0);
		}
		public synchronized void next()
		{
			int width = GalleryViewEx4Texture.this.getLayoutParams().width;
			increaseOffsetTo(-width);
		}
		/**
		 * Replaces any pending steps with 11 evenly spaced offsets plus the exact target. Example:
		 * from 0 to -800 the step is -66.67, giving -66, -133, …, -733 after truncation, then
		 * -800.
		 */
		private void increaseOffsetTo(int toOffset)
		{
			double step = ((toOffset - this.offset) / 12.0D);

			this.offsetList.clear();
			for (int i = 1; i < 12; ++i)
			{
				this.offsetList.add((int) (this.offset + i * step));
			}
			this.offsetList.add(toOffset);
		}
		/**
		 * Called from scroll gestures on the UI thread and from the draw loop. Crossing ±width
		 * moves the cursor by exactly one item and starts decoding around it. Because Java's %
		 * keeps the dividend's sign, with width 800 an offset of -850 becomes next with -50, and
		 * -1700 still moves only one item and leaves -100.
		 */
		public void increaseOffset(double increase)
		{
			if (0.0D != increase)
			{
				this.offset = (int) (this.offset + increase);

				boolean notifyDecode = false;

				int width = GalleryViewEx4Texture.this.getLayoutParams().width;
				if (this.offset <= -width)
				{
					GalleryViewEx4Texture.this.currentImageItem = GalleryViewEx4Texture.this.currentImageItem.next;
					notifyDecode = true;
				}
				if (this.offset >= width)
				{
					GalleryViewEx4Texture.this.currentImageItem = GalleryViewEx4Texture.this.currentImageItem.previous;
					notifyDecode = true;
				}
				this.offset %= width;
				if (notifyDecode)
				{
					GalleryViewEx4Texture.this.currentImageItem.notifyDecode();
				}

				this.invalidated = true;
			}
		}
		/**
		 * Cancels any running jump, which restores the cursor the jump started from, and then
		 * starts a new jump of position steps (negative steps go backward).
		 */
		public void setPosition(int position) 
		{
			if ( cct != null )
			{
				cct.stopThread();
				cct = null;
			}
			if ( cct == null )
			{
				cct = new ClickChangeThread(position);
				cct.start();
			}
		}

		/**
		 * Ends a drag. With width 800, an offset above 400 snaps to the previous image, one below
		 * -400 snaps to the next, and anything else springs back to 0. Listeners get the
		 * neighbour's index now, while the cursor moves only when the queued offset reaches
		 * ±width.
		 */
		public void onUp()
		{
			int width = GalleryViewEx4Texture.this.getLayoutParams().width;
			if (this.offset > width / 2)
			{
				previous();

				if ((GalleryViewEx4Texture.this.changeCallback != null) && GalleryViewEx4Texture.this.currentImageItem != null)
				{
					GalleryViewEx4Texture.this.changeCallback.change(GalleryViewEx4Texture.this.currentImageItem.previous.index);
					GalleryViewEx4Texture.this.changeCallback.change(false, GalleryViewEx4Texture.this.currentImageItem.previous.index);
				}
			} else if (this.offset < -width / 2)
			{
				next();
				if ((GalleryViewEx4Texture.this.changeCallback != null) && GalleryViewEx4Texture.this.currentImageItem != null)
				{
					GalleryViewEx4Texture.this.changeCallback.change(GalleryViewEx4Texture.this.currentImageItem.next.index);
					GalleryViewEx4Texture.this.changeCallback.change(true, GalleryViewEx4Texture.this.currentImageItem.next.index);
				}
			} else
			{
				current();
			}
		}

		/**
		 * Clears the surface, draws the current bitmap shifted by offset, and draws the neighbour
		 * that fills the exposed strip. The offset is copied once so that all rectangles use the
		 * same value while scrolls change the field.
		 */
		private void doDraw(Canvas canvas)
		{
			if (canvas != null)
			{
				int offset = this.offset;
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setDither(true);
				p.setFilterBitmap(true);

				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				ViewGroup.LayoutParams params = GalleryViewEx4Texture.this.getLayoutParams();
				if (GalleryViewEx4Texture.this.currentImageItem != null)
				{
					if (GalleryViewEx4Texture.this.currentImageItem.bitmap != null)
					{
						IPlayerConfig config = GalleryViewEx4Texture.this.element.getDataProvider().getPlayerConfig();
						// With the image cache model on, each redraw of a visible item asks for a
						// new decode pass.
						if (config.isOpenImageCacheModel())
							GalleryViewEx4Texture.this.currentImageItem.notifyDecode();
						canvas.drawBitmap(GalleryViewEx4Texture.this.currentImageItem.bitmap,
								new Rect(0, 0, params.width, params.height),
								new Rect(offset, 0, params.width + offset, params.height),
								p);
					}

					if ((offset > 0) && (GalleryViewEx4Texture.this.currentImageItem.previous.bitmap != null))
					{
						IPlayerConfig config = GalleryViewEx4Texture.this.element.getDataProvider().getPlayerConfig();
						if (config.isOpenImageCacheModel())
							GalleryViewEx4Texture.this.currentImageItem.previous.notifyDecode();
						canvas.drawBitmap(GalleryViewEx4Texture.this.currentImageItem.previous.bitmap,
								new Rect(0, 0, params.width, params.height),
								new Rect(offset - params.width, 0, offset, params.height),
								p);
					}
					if ((offset < 0) && (GalleryViewEx4Texture.this.currentImageItem.next.bitmap != null))
					{
						IPlayerConfig config = GalleryViewEx4Texture.this.element.getDataProvider().getPlayerConfig();
						if (config.isOpenImageCacheModel())
							GalleryViewEx4Texture.this.currentImageItem.next.notifyDecode();
						canvas.drawBitmap(GalleryViewEx4Texture.this.currentImageItem.next.bitmap,
								new Rect(0, 0, params.width, params.height),
								new Rect(params.width + offset, 0, params.width * 2 + offset, params.height),
								p);
					}
				}
			}
		}

		/**
		 * Builds the ring before looping. When the element has no items the ring is null, so
		 * listeners get -1 and the thread exits without drawing.
		 */
		public void run()
		{
			ImageItem ring = null;
			try
			{
				// The ring is kept locally so that the cleanup after the loop frees the ring this
				// thread built, even if the cursor has changed.
				ring = GalleryViewEx4Texture.this.currentImageItem = GalleryViewEx4Texture.this.buildImageItemCircle(GalleryViewEx4Texture.this.element);
				if (GalleryViewEx4Texture.this.currentImageItem == null)
				{
					if (GalleryViewEx4Texture.this.changeCallback != null)
					{
						GalleryViewEx4Texture.this.changeCallback.change(-1);
					}
					return;
				}
				GalleryViewEx4Texture.this.currentImageItem.notifyDecode();

				if (GalleryViewEx4Texture.this.changeCallback != null)
				{
					GalleryViewEx4Texture.this.changeCallback.change(GalleryViewEx4Texture.this.currentImageItem.index);
					GalleryViewEx4Texture.this.changeCallback.change(true, GalleryViewEx4Texture.this.currentImageItem.index);
				}
			} catch (Exception e1)
			{
				ComponentLogWriter.getLogWriter().log(e1);
			}

			while (!this.stopRequested)
			{
				if (!paused)
				{
					// Touching cancels any running transition so that a drag and an animation do
					// not both draw.
					if (GalleryViewEx4Texture.this.inTouching())
					{
						setAnimation(null);
					}

					Canvas canvas = null;
					if (this.invalidated)
					{
						try
						{
							// Locking on the class object means every instance of this view draws
							// one at a time.
							synchronized (GalleryViewEx4Texture.class)
							{
								// draw all infos on canvas
								canvas = GalleryViewEx4Texture.this.lockCanvas();
								doDraw(canvas);
							}
						} catch (Exception e)
						{
							ComponentLogWriter.getLogWriter().log(e);

						} finally
						{
							if (canvas != null)
								GalleryViewEx4Texture.this.unlockCanvasAndPost(canvas);
						}

						// Cleared even when drawing threw, so a failed frame is not retried until
						// something invalidates again.
						this.invalidated = false;
					}

					if (this.animation != null)
					{
						canvas = null;
						try
						{
							synchronized (GalleryViewEx4Texture.class)
							{
								canvas = GalleryViewEx4Texture.this.lockCanvas();
								this.animation.draw(canvas);
							}
						} catch (Exception e)
						{
							ComponentLogWriter.getLogWriter().log(e);

						} finally
						{
							if (canvas != null)
								GalleryViewEx4Texture.this.unlockCanvasAndPost(canvas);
						}

						try
						{
							// next() returning false marks the end of the transition. The leader
							// or an unsynced device then advances the cursor; a synced receiver
							// has already moved it in ReceiveThread.
							if (!this.animation.next())
							{
								setAnimation(null);

								if (!isSync || isSend || !isSynced || socketTimeOut)
								{
									GalleryViewEx4Texture.this.currentImageItem = GalleryViewEx4Texture.this.currentImageItem.next;
								}
								GalleryViewEx4Texture.this.currentImageItem.notifyDecode();
							}
						} catch (Exception e)
						{
							ComponentLogWriter.getLogWriter().log(e);
						}
					}

					try
					{
						// Only one queued offset is applied per tick, which is what spreads a snap
						// across several frames.
						if (this.offsetList.size() > 0)
						{
							int offset = this.offsetList.get(0);
							this.offsetList.remove(0);

							double increase = offset - this.offset;
							if (0 != increase)
							{
								increaseOffset(increase);
								this.invalidated = true;
							}
						}
					} catch (Exception e)
					{
						ComponentLogWriter.getLogWriter().log(e);
					}
				}
				try
				{
					// An interrupt from requestStop lands here and breaks out to the cleanup
					// below.
					Thread.sleep(20L);
				} catch (InterruptedException e)
				{
					ComponentLogWriter.getLogWriter().log(e);

					break;
				}
			}

			// Leaving the loop frees the ring this thread built.
			if (ring != null)
			{
				// After cleanAndDestroy the nodes of this ring have next set to null. A cursor
				// still pointing into the ring is therefore detected and cleared, while a cursor
				// on some other ring is left alone.
				ring.cleanAndDestroy();
				if ((GalleryViewEx4Texture.this.currentImageItem != null) && (GalleryViewEx4Texture.this.currentImageItem.next == null))
					GalleryViewEx4Texture.this.currentImageItem = null;
			}
		}
		public synchronized void requestStop()
		{
			this.stopRequested = true;
			interrupt();
		}
		/**
		 * Called by decodeBitmap after a bitmap loads, so the next tick redraws with it.
		 */
		public void notifyDecodeOver()
		{
			this.invalidated = true;
		}

		@SuppressWarnings("unused")
		class ClickChangeThread extends Thread
		{
			private int count;
			private boolean isrun = true;
			public ClickChangeThread(int position) 
			{
				this.count = position;
			}
			public void stopThread() 
			{
				try
				{
					isrun=false;
					interrupt();
				} catch ( Exception e ) 
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			public void run() 
			{
				lastTouchTime = new Date();
				DrawThread.this.offset = 0;

				boolean notifyDecode = false;
				for ( int i = 0 ; i < Math.abs(count) ; ++i )
				{
					if ( i == 0 )
					{
						DrawThread.this.cusimageitem = currentImageItem;
					}

					if ( !isrun )
					{
						currentImageItem = DrawThread.this.cusimageitem;
						return;
					}
					if( count < 0 )
					{
						currentImageItem = currentImageItem.previous;
						notifyDecode = true;
					} else if ( count > 0 )
					{
						currentImageItem = currentImageItem.next;
						notifyDecode = true;
					} else 
					{
						return;
					}
				}
				if (notifyDecode)
				{
					currentImageItem.notifyDecode();
				}
				invalidated = true;
			}
		}
	}

	/**
	 * Decodes the current item, then next, then previous, checking for interruption between them.
	 * A newer notifyDecode interrupts this pass and ends it early. A finished pass frees every
	 * other item's bitmap. With one item, next and previous are the item itself, and decodeBitmap
	 * skips bitmaps that are already loaded.
	 */
	private class DecodeThread extends Thread
	{
		public DecodeThread()
		{
			super("GalleryViewEx.DecodeThread");
		}

		public void requestStop()
		{
			interrupt();
		}

		@Override
		public void run()
		{
			try
			{
				GalleryViewEx4Texture.this.currentImageItem.decodeBitmap();
				if (!isInterrupted())
				{
					GalleryViewEx4Texture.this.currentImageItem.next.decodeBitmap();
					if (!isInterrupted())
					{
						GalleryViewEx4Texture.this.currentImageItem.previous.decodeBitmap();
						if (!isInterrupted())
						{
							GalleryViewEx4Texture.this.currentImageItem.notifyCleanAllButNeighbours();
						}
					}
				}
			} catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}
		}
	}

	/**
	 * One node of the circular ring. index is the position in the element's item list, length is
	 * the display time in milliseconds (5000 unless "len" is set), and bitmap is loaded lazily.
	 */
	private class ImageItem
	{
		public Bitmap bitmap;
		public int index;
		public String url;
		public int length;
		public ImageItem next;
		public ImageItem previous;
		public String animation;

		public ImageItem()
		{
			this.length = 5000;
		}

		/**
		 * Recycles and drops the bitmap only when the image cache model is off; with it on, the
		 * bitmap is kept.
		 */
		private void cleanBitmap()
		{
			if (this.bitmap != null)
			{
				try
				{
					IPlayerConfig config = GalleryViewEx4Texture.this.element.getDataProvider().getPlayerConfig();
					if (!config.isOpenImageCacheModel())
					{
						this.bitmap.recycle();
						this.bitmap = null;
					}
				} catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		private void decodeBitmap()
		{
			try
			{
				// Bitmaps that were recycled are reloaded as well as missing ones.
				if ((this.bitmap == null) || ((this.bitmap != null) && (this.bitmap.isRecycled())))
				{
					// The path is the provider's file prefix plus the item url. The bitmap is
					// requested at the layout width and height, the same size doDraw uses as its
					// source rectangle.
					String src = GalleryViewEx4Texture.this.element.getDataProvider().getFilePrefix() + this.url;
					ViewGroup.LayoutParams params = GalleryViewEx4Texture.this.getLayoutParams();
					Bitmap bm = GalleryViewEx4Texture.this.element.getDataProvider().getBitmap(src, params.width, params.height);
					this.bitmap = bm;

					if (GalleryViewEx4Texture.this.drawThread != null)
						GalleryViewEx4Texture.this.drawThread.notifyDecodeOver();
				}
			} catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}
		}

		/**
		 * Walks forward from this node until it returns to it, freeing and unlinking each node.
		 * This node's links are cleared last so that the loop can end, so the ring must still be
		 * closed when this is called.
		 */
		public void cleanAndDestroy()
		{
			Log.d(getClass().getName(), "cleanAndDestroy");
			cleanBitmap();

			ImageItem next = this.next;
			while (next != this)
			{
				next.cleanBitmap();

				ImageItem nextnext = next.next;
				next.next = null;
				next.previous = null;
				next = nextnext;
			}
			this.previous = null;
			this.next = null;
		}

		/**
		 * Starts two nodes ahead and stops at this node or either neighbour. Example with A B C D
		 * and this A: only C is cleaned. With three or fewer nodes, nothing is cleaned.
		 */
		private void notifyCleanAllButNeighbours()
		{
			ImageItem other = this.next.next;
			while ((other != this) && (other != this.next) && (other != this.previous))
			{
				other.cleanBitmap();

				other = other.next;
			}
		}

		/**
		 * The receiving item itself is not used. The new DecodeThread works around whatever
		 * currentImageItem is when it runs, and the previous pass is interrupted.
		 */
		public void notifyDecode()
		{
			if (GalleryViewEx4Texture.this.decodeThread != null)
				GalleryViewEx4Texture.this.decodeThread.requestStop();
			GalleryViewEx4Texture.this.decodeThread = new DecodeThread();
			GalleryViewEx4Texture.this.decodeThread.start();
		}
	}

	/**
	 * Links thread lifetime to the surface. Threads requested before the surface existed are
	 * started once it becomes available. Destruction stops the change and draw threads, and
	 * returning true lets the TextureView release the SurfaceTexture.
	 */
	private class SurfaceHolderCallback implements TextureView.SurfaceTextureListener
	{
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) 
		{
			surfaceOk = true;

			if (GalleryViewEx4Texture.this.startWhenSurfaceOk)
			{
				try
				{
					// Runs only when start() was called before the surface was ready; any failure
					// while starting is logged.
					GalleryViewEx4Texture.this.changeThread.start();
					GalleryViewEx4Texture.this.drawThread.start();
				} catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
		{
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			surfaceOk = false;
			// Reset so that a surface created later does not restart playback without a new
			// start() call.
			startWhenSurfaceOk = false;

			if (GalleryViewEx4Texture.this.changeThread != null)
			{
				try
				{
					GalleryViewEx4Texture.this.changeThread.requestStop();
					GalleryViewEx4Texture.this.changeThread = null;
				} catch (Exception e2)
				{
					ComponentLogWriter.getLogWriter().log(e2);
				}
			}
			if (GalleryViewEx4Texture.this.drawThread != null)
			{
				try
				{
					GalleryViewEx4Texture.this.drawThread.requestStop();
					if (GalleryViewEx4Texture.this.currentImageItem != null)
						GalleryViewEx4Texture.this.currentImageItem.cleanBitmap();
					GalleryViewEx4Texture.this.drawThread = null;
				} catch (Exception e2)
				{
					ComponentLogWriter.getLogWriter().log(e2);
				}
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	}

	/**
	 * onTouchEvent passes events here only while not zooming and at scale 1, so paging gestures
	 * work only at the original size.
	 */
	private class GestureListener implements GestureDetector.OnGestureListener
	{
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
		public void onShowPress(MotionEvent e)
		{
		}
		/**
		 * A tap on an image that has a url sends a "setdata" action carrying the image's full path
		 * to the data provider, and consumes the tap.
		 */
		public boolean onSingleTapUp(MotionEvent e)
		{			
			// 判断是否有图片
			boolean isDoClick = false;
			if (( currentImageItem != null ) 
					&& ( currentImageItem.url != null ) 
					&& !( currentImageItem.url.equals("")))
			{
				String src = element.getDataProvider().getFilePrefix() + currentImageItem.url;
				// 组装action，为区间内组件内容超链接做准备
				ActionData acdata = new ActionData();
				acdata.set("action", "setdata");
				acdata.set("data", src);
				element.getDataProvider().onAction(acdata);
				isDoClick = true;
			}
			return isDoClick;
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			try
			{
				// distanceX is the previous x minus the current x, so negating it follows the
				// finger; dragging right by 30 px adds +30 to the offset.
				GalleryViewEx4Texture.this.drawThread.increaseOffset(-distanceX);
			} catch (Exception e)
			{
				ComponentLogWriter.getLogWriter().log(e);
			}

			return true;
		}
		public void onLongPress(MotionEvent e)
		{
		}
		/**
		 * Runs after onUp for the same ACTION_UP, because onTouchEvent calls onUp before the
		 * detector. A horizontal fling faster than 800 px/s therefore replaces onUp's half-width
		 * decision, so even a short, fast swipe changes the image.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			boolean b = false; // 该值只有在onFling有用

			if ( Math.abs(velocityX) > 800.0f )
			{
				b = true;//该值只有在onFling有用
				
				if ( velocityX < 0 ) {
					try
					{
						GalleryViewEx4Texture.this.drawThread.next();
						if ((GalleryViewEx4Texture.this.changeCallback != null))
							GalleryViewEx4Texture.this.changeCallback.change(true,GalleryViewEx4Texture.this.currentImageItem.next.index);
						return b;
					} catch ( Exception ex ) 
					{
						ComponentLogWriter.getLogWriter().log(ex);
					}
				}
				else if ( velocityX > 0 ) {
					try
					{
						GalleryViewEx4Texture.this.drawThread.previous();
						if ((GalleryViewEx4Texture.this.changeCallback != null))
							GalleryViewEx4Texture.this.changeCallback.change(false,
									GalleryViewEx4Texture.this.currentImageItem.previous.index);
						return b;
					} catch ( Exception ex ) 
					{
						ComponentLogWriter.getLogWriter().log(ex);
					}
				}
			}
			return b;
		}
	}

	/**
	 * change(index) reports the index being shown, or -1 for an element with no items. The boolean
	 * form passes true for forward and automatic moves and false for backward ones in onUp and
	 * onFling.
	 */
	public static abstract interface IChangeCallback
	{
		public abstract void change(boolean isVerify, int index);
		public abstract void change(int index);
	}

	
	private SharedPreferences sp;
	private String deviceId; // 当前设备id
	/**
	 * True when a non-empty deviceId is stored in the "syncGroup" preferences.
	 */
	private boolean isSync; // 当前设备是否需要同步
	
	private String syncState; // master代表发送指令，backup代表接收指令
	private boolean isSend; // 是否为发送板
	private boolean isReceive; // 是否为接收板
	
	/**
	 * The only sender id whose messages a receiver follows.
	 */
	private String sDeviceId; // 接受指令的设备id
	DatagramSocket socket; // 同步播放用的socket
	/**
	 * Set true by receive failures and rejected messages; while it is true, ChangeThread and
	 * DrawThread advance on the local timer.
	 */
	private boolean socketTimeOut = false; // 接受超时标示
	/**
	 * Serialises SendThread's sends; its single permit must be returned after each one.
	 */
	Semaphore sendSemaphore = new Semaphore(1);
	private SendThread sendThread;
	private ReceiveThread receiveThread;
	
	/**
	 * The broadcast address by default, so every listener on the local network segment receives
	 * the sender's messages.
	 */
	private String ip = "255.255.255.255";
	private int port = 60007;
	/**
	 * False only after a receive failure, until the next picture message arrives.
	 */
	private boolean isSynced = true;
	
	private int sendIndex = 0;
	/**
	 * The scaled element size from setElement, used to keep a zoomed image inside the view.
	 */
	private int width;
	private int height;
	
	private Element element;
	private boolean surfaceOk = false;
	/**
	 * The epoch value counts as untouched, so inTouching is false right after start.
	 */
	private Date lastTouchTime = new Date(0L);
	private ChangeThread changeThread;
	private DrawThread drawThread;
	private boolean startWhenSurfaceOk = false;
	private DecodeThread decodeThread;
	private IChangeCallback changeCallback;

	private static final int NONE = 0; /* 初始状态 */
	private static final int DRAG = 1; /* 拖动 */
	private static final int ZOOM = 2; /* 缩放 */
	private long firClick = 0;
	private long secClick = 0;
	private int click_count = 0;
	private int mode = NONE;
	private Matrix matrix = new Matrix(); /* 当前变换矩阵 */
	private Matrix zoomMatrix = new Matrix(); /* 手势开始时保存的矩阵 */
	private GestureDetector gesture;
	private RectF doublerect = new RectF(); /* 双击范围 */
	private PointF startPoint = new PointF(); /* 拖动第一个点 */
	private PointF midPoint = new PointF(); /* 两个点的中间点 */
	private float oriDis = 1f; /* 两点间距离 */
	private float scale = 1f; /* 缩放大小 */
	/**
	 * Shared cursor into the ring, written by the draw, click-change and receive threads and by
	 * the gesture and draw paths.
	 */
	private ImageItem currentImageItem = null;

	public GalleryViewEx4Texture(Context context)
	{
		super(context);

		sp = context.getSharedPreferences("syncGroup", Context.MODE_PRIVATE);
		deviceId = sp.getString("deviceId", "");
		if (TextUtils.isEmpty(deviceId)) // 判断为未配对配对
		{
			isSync = false;
		} else
		{
			isSync = true;
		}
		// With no stored state the device counts as a receiver ("b"); any value other than "m" or
		// "b" makes it neither sender nor receiver.
		syncState = sp.getString("state", "b");
		if (syncState.equals("m"))
		{
			isSend = true;
			isReceive = false;
		} else if (syncState.equals("b"))
		{
			isReceive = true;
			isSend = false;
		} else
		{
			isReceive = false;
			isSend = false;
		}
		sDeviceId = sp.getString("sDeviceId", "");

		setOpaque(false);
		setSurfaceTextureListener(new SurfaceHolderCallback());
		gesture = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Stores the element and reads its layout. Each edge is scaled by the ratio of element.width
	 * to the data width, so with data width 1920 and element.width 960, left 100 becomes 50 and
	 * width becomes 960. A "topmost" value of true brings the view to the front and makes it
	 * opaque.
	 */
	public void setElement(Element element)
	{
		this.element = element;

		boolean isTopMost = false;
		try
		{
			String value = this.element.getElementData().get("topmost");
			isTopMost = Boolean.parseBoolean(value);
		} catch (Exception e)
		{
			ComponentLogWriter.getLogWriter().log(e);
		}
		if (isTopMost)
		{
			this.bringToFront();
			this.setOpaque(true);
		}
		
		try {
			double widthRatio = element.width
					/ Double.parseDouble(element.getElementData().get("width"));
			double heightRatio = element.height
					/ Double.parseDouble(element.getElementData().get("height"));

			int left = (int) (Double.parseDouble(element.getElementData().get(
					"left")) * widthRatio);
			int top = (int) (Double.parseDouble(element.getElementData().get(
					"top")) * heightRatio);
			width = (int) (Double.parseDouble(element.getElementData().get(
					"width")) * widthRatio);
			height = (int) (Double.parseDouble(element.getElementData().get(
					"height")) * heightRatio);

			int right = (int) (left + width);
			int bottom = (int) (top + height);

			// The zoom matrices start from the view's own matrix, which is the baseline a double
			// tap restores.
			matrix.set(this.getMatrix());
			zoomMatrix.set(matrix);

		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	public void setChangeCallback(IChangeCallback changeCallback)
	{
		this.changeCallback = changeCallback;
	}

	/**
	 * Resets the touch time so that automatic change is not held back, opens the sync socket and
	 * threads when sync is on, and then starts or unpauses the change and draw threads.
	 */
	public void start()
	{
		this.lastTouchTime = new Date(0L);
		
		boolean isStart = false;
		if (isSync)
		{
			if (socket == null)
			{
				try {
					// Created unbound so that address reuse and broadcast can be set before
					// binding. The 60 s timeout bounds each wait in ReceiveThread.
					socket = new DatagramSocket(null);
					SocketAddress socketAddr = new InetSocketAddress(port);
					socket.setReuseAddress(true);
					socket.setBroadcast(true);
					socket.setSoTimeout(60000);
					socket.bind(socketAddr);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			if (isSend) // 如果为发送端开始发送
			{
				if ( this.sendThread == null )
				{
					sendThread = new SendThread();
					sendThread.start();
				}
			}
			if (isReceive) // 如果为接收端开始接收
			{
				if (this.receiveThread == null)
				{
					this.receiveThread = new ReceiveThread();
					this.receiveThread.start();
				}
			}
		}

		if (this.changeThread == null) // changeThread是动画切换的线程
		{

			this.changeThread = new ChangeThread();

			isStart = true;
		}
		if (this.drawThread == null) // drawThread是绘制的线程
		{
			this.drawThread = new DrawThread();

			isStart = true;
		}

		// New threads are started directly only if the surface already exists; otherwise the
		// surface callback starts them. If both threads already exist, they are only unpaused.
		if (this.surfaceOk)
		{
			if (isStart)
			{
				this.changeThread.start();
				this.drawThread.start();
			} else
			{
				this.changeThread.setPaused(false);
				this.drawThread.setPaused(false);
			}
		} else
		{
			this.startWhenSurfaceOk = true;
		}
	}

	/**
	 * Sets the paused flags only: DrawThread keeps ticking without drawing, and ChangeThread keeps
	 * resetting its timer.
	 */
	public void pause()
	{
		if (this.changeThread != null)
		{
			this.changeThread.setPaused(true);
			this.drawThread.setPaused(true);
		}
	}

	/**
	 * Ends playback. The sync threads are joined, while the change, draw and decode threads are
	 * only interrupted, and DrawThread frees its ring as it exits.
	 */
	public void stop()
	{
		if (isSync) // 如果同步则进行同步结束
		{

			if (socket != null) 
			{
				try 
				{
					// Closing the socket before stopping ReceiveThread unblocks a receive in
					// progress, so the join below does not wait out the 60 s timeout.
					socket.close();
				} catch (Exception e) 
				{
					ComponentLogWriter.getLogWriter().log(e);
				}

				socket = null;
			}
			// 如果同步
			// 且为发送端
			// 发送关闭线程的信号
			if(isSend) 
			{
				if (this.sendThread != null) 
				{
					this.sendThread.requestStop();
					try {
						this.sendThread.join();		
					} catch (InterruptedException e) {
						ComponentLogWriter.getLogWriter().log(e);
					}
					this.sendThread = null; 
				}
			}
			if ( isReceive )	// 如果同步且为接收端
			{
				if (receiveThread != null)
				{
					receiveThread.requestStop();
					try
					{
						receiveThread.join();
					} catch (InterruptedException e)
					{
						ComponentLogWriter.getLogWriter().log(e);
					}
					receiveThread = null;
				}
			}
		}
		if (this.changeThread != null)
		{
			this.changeThread.requestStop();
			this.changeThread = null;
		}
		if (this.drawThread != null)
		{
			this.drawThread.requestStop();			
			this.drawThread = null;
		}
		if (this.decodeThread != null)
		{
			this.decodeThread.requestStop();
			this.decodeThread = null;
		}
	}

	/**
	 * Stamps the touch time so automatic change waits 30 seconds, then slides to the next image;
	 * does nothing before start or after stop.
	 */
	public void next()
	{
		this.lastTouchTime = new Date();
		if (this.drawThread != null)
			this.drawThread.next();
	}

	public void previous()
	{
		this.lastTouchTime = new Date();
		if (this.drawThread != null)
			this.drawThread.previous();
	}

	/**
	 * Links the items into a ring behind a dummy head that is not part of it. With 3 items the
	 * result is 0↔1↔2↔0. With one item, that item is its own next and previous. An empty list
	 * returns null.
	 */
	private ImageItem buildImageItemCircle(Element element)
	{
		// Create a circle linked list
		// The former is the previous element
		// The latter is the next element
		ImageItem head = new ImageItem();
		ImageItem current = head;
		List<ItemData> items = element.getElementData().getItems();
		for (int i = 0; i < items.size(); ++i)
		{
			ItemData data = items.get(i);

			ImageItem item = new ImageItem();
			item.index = i;
			item.url = data.get("src");
			item.animation = data.get("animation");
			current.next = item;
			item.previous = current;
			current = item;
			if (i == items.size() - 1)
			{
				current.next = head.next;
				head.next.previous = current;
			}

			String len = data.get("len");
			if ((len != null) && (!TextUtils.isEmpty(len)))
			{
				try
				{
					// "len" is in seconds, so "2.5" becomes 2500 ms. A value that cannot be parsed
					// is logged and leaves the default 5000.
					item.length = (int) (Double.parseDouble(len) * 1000.0D);
				} catch (Exception e)
				{
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
		}
		return head.next;
	}

	/**
	 * Distance between the first two pointers; callers use it only once a second pointer exists.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF middle(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}

	/**
	 * Clamps the matrix so the zoomed bitmap still covers the view, then draws it directly on the
	 * UI thread. Scale is held at 1 or more, and translation is kept between size × (1 − scale)
	 * and 0; with width 800 and scale 2, off_x stays within [-800, 0].
	 */
	private void drawCanvas() {
		lastTouchTime = new Date(); /* 修改该值防止展示过程中切换页面状态 */
		float[] values = new float[9];
		matrix.getValues(values); /* 获取该矩阵Value */
		float off_x = values[2]; /* 横向偏移大小 */
		float off_y = values[5]; /* 纵向偏移大小 */
		float scale_x = values[0]; /* 横向缩放大小 */
		float scale_y = values[4]; /* 纵向缩放大小 */
		if (scale_x < 1 || scale_y < 1) { /* 处于初始状态 */
			values[0] = 1f;
			values[4] = 1f;
			scale_x = 1f;
			scale_y = 1f;
			scale = 1f;
		}
		// scale keeps the zoom the matrix shows, not the last pinch's ratio, so it is 1 exactly when
		// the image is back at its original size.
		scale = scale_x;
		/* 左上角、右上角不能超出边界的边界 */
		if (off_x > 0) {
			values[2] = 0;
		}
		if (off_y > 0) {
			values[5] = 0;
		}
		/* 右下角不能超出边界的边界 */
		if (off_x < width * (1 - scale_x)) {
			values[2] = width * (1 - scale_x);
		}
		if (off_y < height * (1 - scale_y)) {
			values[5] = height * (1 - scale_y);
		}
		matrix.setValues(values);
		if (currentImageItem != null) {
			Canvas canvas = lockCanvas();
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(currentImageItem.bitmap, matrix, null);
			unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Two downs within 1000 ms inside a 20 px square reset the zoom if the image is zoomed. Any
	 * second down clears the pair, so a third tap starts over. A second pointer more than 10 px
	 * away switches to ZOOM, and a single-finger drag pans only when zoomed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean tag = true;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			click_count += 1;
			if (click_count == 1) {
				firClick = System.currentTimeMillis(); /* 第一击：记录信息 */
				float left = event.getX() - 10;
				float top = event.getY() - 10;
				float right = event.getX() + 10;
				float bottom = event.getY() + 10;
				doublerect.set(left, top, right, bottom);
			} else if (click_count == 2) {
				secClick = System.currentTimeMillis(); /* 第二击：执行操作 */
				long offset = secClick - firClick;
				boolean istrue = doublerect.contains(event.getX(), event.getY());
				if (offset < 1000 && istrue && scale != 1f) { /* 恢复原始大小 */
					scale = 1f;
					matrix.set(this.getMatrix());
					zoomMatrix.set(matrix);
					Canvas canvas = lockCanvas();
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					canvas.drawBitmap(currentImageItem.bitmap, 0, 0, null);
					unlockCanvasAndPost(canvas);
				}
				click_count = 0;
				firClick = 0;
				secClick = 0;
			}
			startPoint.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			zoomMatrix.set(matrix);
			// Only a single-finger drag completes or springs back the slide; a pinch leaves mode
			// at NONE or ZOOM.
			if (tag && mode == DRAG && drawThread != null) { /* 如果是拖动模式 */
				drawThread.onUp();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			zoomMatrix.set(matrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oriDis = distance(event);
			if (oriDis > 10f) {
				midPoint = middle(event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && scale != 1f) { /* 图片放大时才执行操作 */
				matrix.set(zoomMatrix);
				float dx = event.getX() - startPoint.x;
				float dy = event.getY() - startPoint.y;
				matrix.postTranslate(dx, dy);
				drawCanvas();
			} else if (mode == ZOOM) { /* 执行放大缩小操作 */
				float newDist = distance(event);
				if (newDist > 10f) {
					scale = newDist / oriDis;
					matrix.set(zoomMatrix); /* 执行放大缩小操作 */
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					drawCanvas();
				}
			}
		// ACTION_MOVE falls through to here, which only breaks.
		default:
			break;
		}
		lastTouchTime = new Date();
		// The paging detector sees the event only when not zooming and at exactly scale 1.
		if (mode != ZOOM && scale == 1f) { /* 图片未放大且未进行翻页 */
			tag = gesture.onTouchEvent(event);
		}
		return tag;
	}

	/**
	 * Any touch, zoom or programmatic move within the last 30 seconds counts as touching and
	 * suspends automatic change.
	 */
	private boolean inTouching() {
		return new Date().getTime() - this.lastTouchTime.getTime() < 30000L;
	}

	/**
	 * Draws the current bitmap at the origin of the given canvas; it requires currentImageItem to
	 * be set.
	 */
	public void doScreenPrt(Canvas canvasPrt)
	{
		if (currentImageItem.bitmap != null)
		{
			canvasPrt.drawBitmap(currentImageItem.bitmap, 0, 0, new Paint());
		}
	}

	/**
	 * Requires a drawThread, so it works only between start and stop.
	 */
	public void setPosition(int position) 
	{
		this.drawThread.setPosition(position);
	}

	/**
	 * Returns 0 both when no ring exists and when the first item is shown.
	 */
	public int getCurrentPosition()
	{
		return (this.currentImageItem != null) ? this.currentImageItem.index : 0;
	}
	
}
