package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{

	public Image[] sheetImages;

	public int[][] spriteTable,	// {id, , tiled, , sheet_cols, sheet_rows, row_major, cell_width, cell_height, stage}
		objects;	// {id, anim_id, sprite, anim, frame, x, y, depth, visible, loaded, collis_x, collis_y, collis_width, collis_height, last_time_high, last_time_low}

	public int[] drawOrder;

	public int[][][] animTable;	// {{id, sprite_id, complete, play_mode, frame_delay}, {frames...}}

	public int tileSpriteIndex;
	public byte[][] tileCache, mapData;
	public int cacheOriginX, cacheOriginY, offsetX, offsetY;
	public int cameraX, cameraY, stage;
	public int tileWidth, tileHeight, mapRows, mapCols, mapPixelWidth, mapPixelHeight;
	public Image cacheImage, bufferImage;
	public Graphics cacheGraphics, bufferGraphics;

	public TileMap(int[][] tile_table, int[][] object_table, int[][][] animation_table)
	{
		this.cameraX = -176;
		this.cameraY = -182;
		this.tileWidth = 0;
		this.tileHeight = 0;
		this.tileSpriteIndex = -1;
		this.mapRows = 0;
		this.mapCols = 0;
		this.mapPixelWidth = 0;
		this.mapPixelHeight = 0;
		this.cacheImage = null;
		this.bufferImage = null;
		this.cacheGraphics = null;
		this.bufferGraphics = null;
		this.cacheOriginX = -1;
		this.cacheOriginY = -1;
		setTables(tile_table, object_table, animation_table);
	}

	// Set base, sprite and animation arrays
	public void setTables(int[][] tile_table, int[][] object_table, int[][][] animation_table)
	{
		spriteTable = tile_table;
		sheetImages = new Image[tile_table.length];
		objects = object_table;
		drawOrder = new int[object_table.length];
		animTable = animation_table;
		// Assign each object its base animation
		for (int o = 0; o < objects.length; o++)
			assignAnimation(o, objects[o][1]);
	}

	// Load the images needed to display initial elements
	// of the current stage
	public void setStage(int s)
	{
		boolean loaded;
		for (int i = 0; i < spriteTable.length; i++)
			if (spriteTable[i][9] == s)	// if sprite is in the desired stage
			{
				loaded = false;
				// Load sprite image
				try
				{
					if (sheetImages[i] == null)
						sheetImages[i] = Image.createImage("/images/" + spriteTable[i][0] + ".png");
					loaded = true;
				}
				catch (Exception e)
				{}
		
				// Set objects state with this sprite as loaded/referencing it
				for (int o = 0; o < objects.length; o++)
					if (objects[o][1] >= 0 && getSpriteId(o) == spriteTable[i][0])
					{
						objects[o][9] = (loaded) ? 1 : 0;
						objects[o][2] = i;
					}
			}
		stage = s;

		// Depth sorting for z-order
		sortDrawOrder();
	}

	public void releaseStage(int stage)
	{
		// Reset object on that stage and his sprites
		for (int o = 0; o < objects.length; o++)
		{
			int obj_animIndex = objects[o][1],	// animation index
				obj_spriteIndex = objects[o][2];	// sprite index
			// Objects without an animation are always marked not loaded, whatever their stage.
			if (obj_animIndex == -1 || (obj_spriteIndex != -1 && spriteTable[obj_spriteIndex][9] == stage))
			{
				// mark object as not loaded
				objects[o][9] = 0;
			}
		}
		for (int s = 0; s < sheetImages.length; s++) 
			if (spriteTable[s][9] == stage)
				sheetImages[s] = null;	// flag image for removal
	}

	// Reset all
	public void clearLoaded()
	{
		for (int o = 0; o < objects.length; o++)
			objects[o][9] = 0;
		for (int s = 0; s < sheetImages.length; s++)
			sheetImages[s] = null;
	}

	// Sort elements in ascending order based on their depth
	public final void sortDrawOrder()
	{
		// Initialize values (reverse order of objects)
		for (int i = 0; i < drawOrder.length; i++)
			drawOrder[i] = drawOrder.length - 1 - i;

		// Sort elements in ascending order based on respective
		// object's depth. Bubble sort adapted to this purpose

		int i, k;
		boolean sorted;

		// The pass stops early once a pass makes no swaps. Objects with equal depth are never
		// swapped, so between them the higher object index draws first.
		for (i = drawOrder.length - 1; i >= 0; i--)
		{
			sorted = true;
			for (k = 0; k < i; k++)
				if (objects[drawOrder[k]][7] > objects[drawOrder[k+1]][7])
				{
					int temp = drawOrder[k];
					drawOrder[k] = drawOrder[k+1];
					drawOrder[k+1] = temp;
					sorted = false;
				}
			if (sorted)
				return;
		}
	}

	// Display all visible objects, sorted by depth
	public final void paintObjects(Graphics g)
	{
		// Save clip
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int i, o, s;
		int x_from, y_from;
		long current_time;

		current_time = System.currentTimeMillis();
		for (i = 0; i < objects.length; i++)
		{
			o = drawOrder[i];	// get index of next element to draw based on Z order

			updateVisibility(o);	// based on current state and camera position

			if (objects[o][9] == 1 && objects[o][8] == 1)
			{
				int anim = objects[o][3];
				if (anim >= 0)	// if animation !=-1
				{
					int frame;
					// A "complete" animation (field 2 not 0) stores sprite ids as its frames: each
					// frame selects a whole sprite whose cell 0 is drawn, instead of a cell within
					// one sheet.
					if (animTable[anim][0][2] == 0)
					{
						frame = animTable[anim][1][objects[o][4]];	// base frame with
																	// current animation's frame index
						s = getSpriteIndex(o);
					}
					else	// is "complete" animation
					{
						frame = 0;	// current frame is a complete one
						s = findCurrentSprite(getFrame(o));	// get proper sprite for
															// current frame
					}
					// A sprite missing from the current stage yields -1 and the object is skipped
					// for this paint.
					if (s >= 0)	// if sprite is valid
					{
						// Set clip region to the sprite cell size
						g.setClip(objects[o][5] - cameraX,
							objects[o][6] - cameraY,
							spriteTable[s][7], spriteTable[s][8]);
						// Get column and row of the frame in the sheet
						if (spriteTable[s][6] == 1)
						{
							x_from = frame % spriteTable[s][4];
							y_from = frame / spriteTable[s][4];
						}
						else
						{
							x_from = frame / spriteTable[s][5];
							y_from = frame % spriteTable[s][5];
						}
						// Draw sprite
						g.drawImage(sheetImages[s], objects[o][5] - cameraX -
							(x_from * spriteTable[s][7]),
							objects[o][6] - cameraY -
							(y_from * spriteTable[s][8]),
							Graphics.TOP | Graphics.LEFT);

						// update frame/time if next frame is due
						if (current_time >= ((long) objects[o][14] << 32 | ((objects[o][15] & 0xFFFFFFFFl) + animTable[anim][0][4])))
						{
							// Both halves are written from the same current_time so the pair stays
							// consistent; the >>> shift keeps the high half from picking up sign
							// bits.
							objects[o][15] = (int) (current_time & 0xFFFFFFFFl);
							objects[o][14] = (int) (current_time >>> 32 & 0xFFFFFFFFl);
							// Play mode 1 loops the frames, mode 3 stops on the last frame; any
							// other mode leaves the frame index unchanged, so the animation stays
							// still.
							switch (animTable[anim][0][3])
							{
								case 1:
									cycleFrame(o);
									break;
								case 3:
									nextFrame(o);
									break;
							}
						}
					}
				}
			}
		}

		// Restore previous clip
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// Display the object provided, if its 'loaded' field is 1
	public final void paintObject(Graphics g, int o)
	{
		// Save clip
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int x_from, y_from, s, frame;

		if (objects[o][9] == 1)
		{
			int anim = objects[o][3];
			// Unlike paintObjects, this method does not check visibility, animation -1 or sprite
			// -1; the caller must make sure the object has a valid animation and a sprite in the
			// current stage.
			if (animTable[anim][0][2] == 0)
			{
				frame = animTable[anim][1][objects[o][4]];	// base frame with
															// current animation's frame index
				s = getSpriteIndex(o);
			}
			else	// is "complete" animation
			{
				frame = 0;	// current frame is a complete one
				s = findCurrentSprite(getFrame(o));
			}
			// Set clip region to the sprite cell size
			g.setClip(objects[o][5] - cameraX,
				objects[o][6] - cameraY,
				spriteTable[s][7],
				spriteTable[s][8]);
			// Get column and row of the frame in the sheet
			if (spriteTable[s][6] == 1)
			{
				x_from = frame % spriteTable[s][4];
				y_from = frame / spriteTable[s][4];
			}
			else
			{
				x_from = frame / spriteTable[s][5];
				y_from = frame % spriteTable[s][5];
			}
			// Draw sprite
			if (sheetImages[s] != null)
			g.drawImage(sheetImages[s], objects[o][5] - cameraX -
				(x_from * spriteTable[s][7]),
				objects[o][6] - cameraY -
				(y_from * spriteTable[s][8]),
				Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(clipX, clipY, clipW, clipH);
	}

	// Get index to current frame
	// for current animation
	public final int getFrame(int o)
	{
		return (animTable[objects[o][3]][1][objects[o][4]]);
	}

	// Get the index of the sprite with the given id in the current stage
	public final int findCurrentSprite(int id)
	{
		int i;
		for (i = 0; i < spriteTable.length; i++)
			if (spriteTable[i][0] == id && spriteTable[i][9] == stage)
				return (i);
		return (-1);
	}

	// Get the index of the sprite
	// with parameters provided, or -1 if not found
	public final int findSprite(int id, int stage)
	{
		int i;
		for (i = 0; i < spriteTable.length; i++)
			if (spriteTable[i][0] == id && spriteTable[i][9] == stage)
				return (i);
		return (-1);
	}

	// Get the index of an object in objects array
	public final int findObjectIndex(int id)
	{
		int i;
		for (i = 0; i < objects.length; i++)
			if (objects[i][0] == id)
				return (i);
		return (-1);
	}

	public final int getFrameCount(int o)
	{
		int a = objects[o][3];
		return (a == -1) ? 0 : animTable[a][1].length;
	}

	// Set next frame for object
	// and stay on last frame
	public void nextFrame(int o)
	{
		if (objects[o][3] == -1)
			return;
		// The frame index is clamped to the last frame, so repeated calls leave the object on its
		// final frame.
		if (objects[o][4] >= animTable[objects[o][3]][1].length - 1)
			return;

		objects[o][4]++;
	}

	// Set next frame for object
	// and cycle on frames
	public void cycleFrame(int o)
	{
		if (objects[o][3] == -1)
			return;
		objects[o][4]++;
		if (objects[o][4] >= animTable[objects[o][3]][1].length)
			objects[o][4] = 0;
	}

	// Move an object
	public final void setPosition(int o, int x, int y)
	{
		objects[o][5] = x;
		objects[o][6] = y;
	}

	// Set an object's animation to 'id'
	// and current sprite to the value
	// specified for given animation
	// 'id'.
	// (may be used to "reset" object's
	// visual appearance without reloading images)
	// Invalid argument, or non-existent animation is silently caught
	public final void assignAnimation(int o, int animID)
	{
		int i;
		for (i = 0; i < animTable.length; i++)
			if (animTable[i][0][0] == animID)
			{
				objects[o][3] = i;
				objects[o][1] = animID;
				objects[o][2] = getSpriteIndex(o);
				return;
			}
		// If animation is not in table, set object to a no-animation state:
		objects[o][9] = 0;
		objects[o][4] = 0;
		objects[o][3] = -1;
		objects[o][1] = -1;
		objects[o][2] = 0;
	}

	// Get sprite ID used by the animation of current object
	public int getSpriteId(int o)
	{
		int a = objects[o][3];
		return (a < 0) ? -1 : animTable[a][0][1];
	}

	// Get index in sprite table for sprite
	// associated with current frame
	public int getSpriteIndex(int o)
	{
		int id = getSpriteId(o);
		if (id < 0)
			return (-1);
		return findCurrentSprite(id);
	}

	// Set visibility state of provided object
	// based on its position and camera boundaries
	public final void updateVisibility(int o)
	{
		// Objects with no animation or no sprite in the current stage are also marked not loaded,
		// so they stay hidden until setStage runs again.
		if (objects[o][3] != -1 && getSpriteIndex(o) != -1)
	{
			// Object position
			int absX, absY,
			// Sprite bounds
				width, height,
			// Camera-to-object position
				deltaX, deltaY;

			absX = objects[o][5];
		absY = objects[o][6];
		width = spriteTable[objects[o][2]][7];
		height = spriteTable[objects[o][2]][8];

		deltaX = absX - cameraX;
		deltaY = absY - cameraY;

		// Is visible if is within screen bounds
		if (deltaX < 176 && deltaY < 182 &&
			deltaX >= -width && deltaY >= -height)
			objects[o][8] = 1;
		else
			objects[o][8] = 0;
	}
	else
	{
		// (If animation is for some reason is invalid, not visible)
		objects[o][8] = 0;
		objects[o][9] = 0;
	}
	}

	// Get width of the sprite
	// associated with current frame
	public final int getSpriteWidth(int o)
{
		return (spriteTable[objects[o][2]][7]);
	}

	// Get height of the sprite
	// associated with current frame
	public final int getSpriteHeight(int o)
{
		return (spriteTable[objects[o][2]][8]);
	}

	public void initTileLayer(int id)
	{
		int i;

		tileSpriteIndex = -1;
		tileCache = null;

		for (i = 0; i < spriteTable.length; i++)
	{
			if (spriteTable[i][0] == id)
			{
				// Only a sprite flagged as tiled in field 2 becomes the tile layer; a matching
				// sprite without the flag stops the search with no tile layer.
				if (spriteTable[i][2] == 1)
				{
					tileSpriteIndex = i;
					tileWidth = spriteTable[tileSpriteIndex][7];
					tileHeight = spriteTable[tileSpriteIndex][8];
					// The cache covers a 176x192 view plus one extra row and column of tiles, so
					// that partly visible cells at the edges are included. For example, 16x16
					// tiles give 13 rows by 12 columns.
					tileCache = new byte[(192 / tileHeight) + 1][(176 / tileWidth) + 1];

					if (cacheImage == null)
						cacheImage = Image.createImage(176 + tileWidth, 192 + tileHeight);
					if (cacheGraphics == null)
						cacheGraphics = cacheImage.getGraphics();
					if (bufferImage == null)
						bufferImage = Image.createImage(176 + tileWidth, 192 + tileHeight);
					if (bufferGraphics == null)
						bufferGraphics = bufferImage.getGraphics();

					// Starting the origin one full cache size off the map makes the next scrollTo
					// see a nonzero delta and rebuild the whole cache.
					cacheOriginY = -tileCache.length;
					cacheOriginX = -tileCache[0].length;
					mapPixelWidth = (tileWidth * mapCols);
					mapPixelHeight = (tileHeight * mapRows);
				}
				return;
			}
		}
	}


	public void clearTileLayer()
{
		tileSpriteIndex = -1;
		tileCache = null;
		}

	// Draw the cached tile layer and fill areas outside the map with black (0, 0, 0)
	public final void paintBackground(Graphics g)
{
		// Save clip
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.setClip(0, 0, 176, 182);
		g.drawImage(cacheImage, -offsetX, -offsetY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);

		g.setClip(0, 0, 176, 182);
		g.setColor(0, 0, 0);

		// Negative camera coordinates show area before the map, which is filled black; the same is
		// done past the map's right and bottom edges.
		if (cameraX < 0)
			g.fillRect(0, 0, Math.abs(cameraX), 182);
		if (cameraY < 0)
			g.fillRect(0, 0, 176, Math.abs(cameraY));

		int mw = getMapPixelWidth();

		if (cameraX + 176 > mw)
			g.fillRect(mw - cameraX, 0, 176 - (mw - cameraX), 182);

		int mh = getMapPixelHeight();

		if (cameraY + 182 > mh)
			g.fillRect(0, mh - cameraY, 176, 182 - (mh - cameraY));
	}

	public void setMapData(byte[][] mapdata)
{
		mapData = mapdata;
		mapRows = mapdata.length;
		mapCols = mapdata[0].length;
		// Pixel size uses the current tile size, so it is 0 until initTileLayer has set the tile
		// size; initTileLayer recomputes it afterwards.
		mapPixelWidth = (tileWidth * mapCols);
		mapPixelHeight = (tileHeight * mapRows);
	}

	public final int getMapPixelHeight()
	{
		return (mapPixelHeight);
	}

	public final int getMapPixelWidth()
{
		return (mapPixelWidth);
	}

	// Move the camera to the position provided
	// and redraw the off-screen tile cache
	// Note: this method does not paint the tiled layer to the screen.
	public void scrollTo(int x, int y)
{
		int shiftStartY = 0, insertStartX, insertStartY, dx, exposedColumns, dy, exposedRows;
		boolean shiftDownwards, shiftToRight;

		cameraX = x;
		cameraY = y;

		if (tileSpriteIndex == -1)
			return;

		// Integer division truncates toward zero, so for negative camera positions the cell and
		// offset differ from floor semantics; with tileWidth 16, x = -5 gives cell 0 and offset
		// -5.
		x /= tileWidth;		// absolute pixel to cell position
		offsetX = cameraX % tileWidth;	// graphic cells cannot get split:
								// use offset in the screen to display 'split' cells
		y /= tileHeight;
		offsetY = cameraY % tileHeight;

		// dx and dy are how many whole cells the cache window moved since the last call; when both
		// are zero the cached image is reused unchanged.
		dx = x - cacheOriginX;
		dy = y - cacheOriginY;

		if (dx != 0 || dy != 0)
	{
			// A jump larger than the cache is clamped so that only the full cache is redrawn,
			// never more rows or columns than it holds.
			exposedColumns = Math.min(Math.abs(dx), tileCache[0].length);
			exposedRows = Math.min(Math.abs(dy), tileCache.length);
			shiftDownwards = (dy >= 0);
			shiftToRight = (dx >= 0);
			bufferGraphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
			// The old cache is copied into the buffer shifted by the cell delta, so tiles still in
			// view are kept and only the newly exposed strips need drawing.
			bufferGraphics.drawImage(cacheImage, -dx * tileWidth, -dy * tileHeight, Graphics.TOP | Graphics.LEFT);

			cacheOriginX = x;
			cacheOriginY = y;

			int loadStartX, loadEndX, loadStartY, loadEndY, width, height;
			// The copy window is clipped against the map: cells before index 0 are skipped, and
			// insertStart moves the destination inward by the same amount, so cache cells outside
			// the map keep whatever values they already had.
			loadStartX = (cacheOriginX < 0) ? 0 : cacheOriginX;
			loadStartY = (cacheOriginY < 0) ? 0 : cacheOriginY;

			loadEndY = (cacheOriginY < 0) ? Math.min(tileCache.length + cacheOriginY, mapData.length) : mapData.length - cacheOriginY;
			loadEndX = (cacheOriginX < 0) ? Math.min(tileCache[0].length + cacheOriginX, mapData[0].length) : mapData[0].length - cacheOriginX;
			width = Math.min(tileCache[0].length, loadEndX);
			height = Math.min(tileCache.length, loadEndY);
			insertStartX = (cacheOriginX > 0) ? 0 : -cacheOriginX;
			insertStartY = (cacheOriginY > 0) ? 0 : -cacheOriginY;

			// A window entirely left of or right of the map has nothing to copy; returning here
			// also skips copying the buffer back, so cacheImage keeps the previous picture.
			if (width <= 0)return;

			int row;

			for (row = 0; row < height; row++)
				System.arraycopy(mapData[loadStartY + row], loadStartX, tileCache[insertStartY + row], insertStartX, width);

			// Exposed rows are at the bottom of the cache when scrolling down and at the top when
			// scrolling up; exposedRows of them are redrawn across the full width.
			shiftStartY = (shiftDownwards) ? tileCache.length - exposedRows : 0;
			int column, tile, ix, iy, destinationX, destinationY;

			for (row = 0; row < exposedRows; row++)
		{
				for (column = 0; column < tileCache[0].length; column++)
			{
					bufferGraphics.setClip(column * tileWidth, (shiftStartY + row) * tileHeight, tileWidth, tileHeight);
					tile = tileCache[shiftStartY + row][column];
					// A tile value is a cell index in the tile sheet, resolved row-major (field 6
					// == 1) or column-major, the same as for object frames. For example, tile 7 on
					// a 4-column row-major sheet is column 3, row 1.
					if (spriteTable[tileSpriteIndex][6] == 1)
				{
						ix = tile % spriteTable[tileSpriteIndex][4];
						iy = tile / spriteTable[tileSpriteIndex][4];
					}
					else
				{
						ix = tile / spriteTable[tileSpriteIndex][5];
						iy = tile % spriteTable[tileSpriteIndex][5];
					}

					// The whole sheet is drawn shifted so that the chosen cell lands in the
					// clipped destination cell.
					destinationX = (column - ix) * tileWidth;
					destinationY = (shiftStartY + row - iy) * tileHeight;
					bufferGraphics.drawImage(sheetImages[tileSpriteIndex], destinationX, destinationY, Graphics.TOP | Graphics.LEFT);
				}
			}

			int shiftX, shiftY;

			// Exposed columns are drawn only for the rows not already redrawn above, so corner
			// cells are drawn once.
			shiftX = (shiftToRight) ? tileCache[0].length - exposedColumns : 0;
			shiftY = (shiftDownwards) ? 0 : exposedRows;

			for (row = 0; row < tileCache.length - exposedRows; row++)
		{
				for (column = 0; column < exposedColumns; column++)
			{
					bufferGraphics.setClip((shiftX + column) * tileWidth, (shiftY + row) * tileHeight, tileWidth, tileHeight);
					tile = tileCache[shiftY + row][shiftX + column];
					if (spriteTable[tileSpriteIndex][6] == 1)
				{
						ix = tile % spriteTable[tileSpriteIndex][4];
						iy = tile / spriteTable[tileSpriteIndex][4];
					}
					else
				{
						ix = tile / spriteTable[tileSpriteIndex][5];
						iy = tile % spriteTable[tileSpriteIndex][5];
					}

					destinationX = (shiftX + column - ix) * tileWidth;
					destinationY = (shiftY + row - iy) * tileHeight;
					bufferGraphics.drawImage(sheetImages[tileSpriteIndex], destinationX, destinationY, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The buffer is copied back so that cacheImage holds the updated view for
			// paintBackground.
			cacheGraphics.setClip(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
			cacheGraphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Detect collision between objects with
	// collision rectangle defined at object creation.
	//
	// Diagonal collision or determination of
	// the border(s) where the collision happened
	// is not supported
	public boolean overlaps(int a, int b)
{
		// The rectangles use inclusive edges, so two boxes that only touch on a border count as
		// overlapping.
		if (objects[a][5] + objects[a][10] + objects[a][12] >= objects[b][5] + objects[b][10] &&
			objects[a][6] + objects[a][11] + objects[a][13] >= objects[b][6] + objects[b][11] &&
			objects[a][5] + objects[a][10] <= objects[b][5] + objects[b][10] + objects[b][12] &&
			objects[a][6] + objects[a][11] <= objects[b][6] + objects[b][11] + objects[b][13])
			return (true);

		return (false);
	}

}
