import javax.microedition.lcdui.Graphics;

/**
 * Draws the current page of the loaded chapter line by line onto the main canvas.
 */
public class PageRenderer 
{
	private GameMain canvas;
	
	public PageRenderer(GameMain game)
	{
		canvas = game;
	}
	
	public final void paintPage(Graphics g)
	{
		try
		{
			int lineBreaks;
			int y;
			byte ch;
			byte ccode;
			int pStart;
			int pEnd;
			short lastParagraph = -1;		// reference index, if different - calc widths first
			short lastPart = 0;

			short[] tabPos;
			short[] pipePos;
			short[] tabWidths;
			short[] pipeWidths;
			int curLineInPage;
			short lineStart;
			short endOfPageOffset;
			short charRef;
			short dec;
		
			long positionInfo;
			int startChar;
			int endChar;
			boolean[] puaChar = new boolean[1];
			
			try
			{
				// Without chapter text nothing can be drawn; the reader falls back to chapter 1
				// and reports a broken installation.
				if (canvas.chapterData == null)		//no chapter text loaded
				{
					canvas.paused = false;
					canvas.reloadPending = false;
					canvas.loadError = true;
					canvas.chapterNumber = 1;
					canvas.showMessage("Chapter not found! Installation seems to be corrupt", "Installation corrupt!", 1);
					canvas.repaint();
					return;
				}
			}
			
			catch (Exception e){ e.printStackTrace(); }

			// A pending page switch is applied before drawing so the page tables below describe
			// the new page.
			if (canvas.switchPending)
			{
				canvas.switchPending = false;
				canvas.setPage(canvas.pendingPage);
				canvas.reloadPage();
				canvas.previousChapter = canvas.chapterNumber;
				canvas.pendingPage = 1;
			}
			
			if (canvas.pageDirty)
			{
				canvas.reloadPage();
				canvas.pageDirty = false;
			}
			
			int startingLine;
			
			startingLine = canvas.firstLine;

			y = canvas.topMargin;	//the y cursor to start drawing at
			
			// Chapters 1 and 9 and every page after the first have no title image, so the text
			// starts at the top and follows the scroll offset.
			if (canvas.chapterNumber == 1 || canvas.chapterNumber == 9 || canvas.currentPage != 1)
			{
				startingLine += canvas.scrollPixels/canvas.lineHeight;
				y = 2;
			}
			
			if (canvas.currentPage == 1 && canvas.chapterNumber != 1 && canvas.chapterNumber != 9)
				g.drawImage(canvas.titleImage, (canvas.screenWidth - canvas.titleWidth) >> 1, 1, Graphics.TOP|Graphics.LEFT);

			int tabPointer = 0;
			int pipePointer = 0;
			int numPipeSeparators;		//num Pipe Char seps occurring

			lineStart = canvas.pageFirstLines[canvas.currentPage];		//index to the first line
			
			// The first page always starts at line 0, whatever pageFirstLines holds for it.
			if (canvas.currentPage == 1) lineStart = 0;

			if (lineStart >= canvas.lineCount) return;

			// The page covers lines from its own start up to the next page's start, so pageFirstLines
			// needs an entry at currentPage + 1.
			endOfPageOffset = canvas.pageFirstLines[canvas.currentPage + 1];
		
			g.setColor(0x000000);
			
			tabPos		= new short[180];
			pipePos		= new short[180];
			tabWidths	= new short[180];
			pipeWidths	= new short[180];
			
			for (curLineInPage = startingLine; curLineInPage < endOfPageOffset; curLineInPage++)
			{
				try
				{
				puaChar[0] = false;
			
				positionInfo = canvas.lineWordRanges[curLineInPage];				//start position and length of line in chars
				// Packed line cell: e.g. start 100 and length 7 is stored as 100 << 5 | 7 = 3207.
				// The length therefore cannot exceed 31 characters.
				startChar	 = (int)(positionInfo >> 5);						//upper bits hold the start
				endChar		 = startChar + (int)(positionInfo & 31);			//lower 5 bits hold the length

				charRef = canvas.lineParagraphs[curLineInPage]; 		// reference index of the line

				pStart = canvas.paragraphOffsets[charRef];				//start and end chars for this to pass to decodeChar
				pEnd   = canvas.paragraphOffsets[charRef + 1];

				if (pStart > pEnd)
				if (lastPart != canvas.currentPart)
					pEnd = canvas.chapterData.length - 1;

				if (canvas.lineKinds[curLineInPage] == 0 || curLineInPage >= canvas.lineCount) continue;
				
				// Text is loaded in parts; a line whose part is not loaded causes that part to be
				// loaded before it is decoded.
				if (canvas.lineParts[curLineInPage] != canvas.currentPart)
				{
					lastPart = canvas.currentPart;
					canvas.loader.loadPart(canvas.lineParts[curLineInPage]);
				}

				if (startChar < 0 && startChar != -190 && endChar != -188) continue;

				// Lines with an even reference get a light background band; the selected reference
				// is highlighted instead.
				if (((charRef % 2) == 0) && (canvas.selectedLine != charRef))	//shade even references unless selected
				{
					g.setColor(0xDDFFDD);

					// Continuation lines of the same reference extend the band by 4 pixels so it
					// meets the next line without a gap; this is skipped on the page's last line.
					if (curLineInPage > 0 && canvas.lineParagraphs[curLineInPage - 1] == canvas.lineParagraphs[curLineInPage] && curLineInPage != endOfPageOffset - 1)	//if current line refers to same colchars in file
						dec = 4;
					else dec = 0;

					if (canvas.lineKinds[curLineInPage] == 1)
					{
						g.fillRect(1, y, (canvas.numberWidth + 2), 28);
						g.fillRect(canvas.secondColumnX - 1, y, canvas.screenWidth - canvas.numberWidth - 2 - canvas.rightMargin, 28);
					} else 
					{
					g.fillRect(1, y, (canvas.numberWidth + 2), canvas.lineHeight + dec);
					g.fillRect(canvas.secondColumnX - 1, y, canvas.screenWidth - canvas.numberWidth - 2 - canvas.rightMargin, canvas.lineHeight + dec);
					}

					g.setColor(0x000000);
				}
			
				if (canvas.selectedLine != -1 && (canvas.selectedLine == (canvas.lineParagraphs[curLineInPage])))	//if colchar equal, highlight also
				{
					g.setColor(0xFFCC99);
					
					if (canvas.lineKinds[curLineInPage] == 1)
					{
						g.fillRect(1, y - 1, canvas.numberWidth, 26);
						g.fillRect(canvas.secondColumnX - 1, y, canvas.screenWidth - canvas.numberWidth - 4 - canvas.rightMargin, 26);
					} else {
					g.fillRect(1, y - 1, canvas.numberWidth, canvas.lineHeight);
					g.fillRect(canvas.secondColumnX - 1, y, canvas.screenWidth - canvas.numberWidth - 4 - canvas.rightMargin, canvas.lineHeight);
					}
					g.setColor(0x000000);
				}

				// Decoding and width measuring are done once per reference and reused for
				// following lines that share it.
				if (lastParagraph != charRef)					//if same line ref, continue with width calc
				{

					lastParagraph = charRef;
					tabPointer = 0;
					pipePointer = 0;

					lineBreaks = 0;					//0 while reading tab chars, 1 after the first line break
					
//	Decode all chars of the line

					for (int i=pStart; i <= pEnd; i++)
					{
						ch = canvas.chapterData[i];

						ch &= 0xFF;

						// In a reference's text, the part before the first newline fills sourceText;
						// after it, text is skipped up to the next '=' and the rest fills
						// translatedText until the second newline.
						if (ch == 10 && lineBreaks == 0)						//first line break ends the tab chars
						{
							lineBreaks = 1;
							for (int idx=i; idx < canvas.chapterDataLength; idx++)			//constraint by array size
							{
								if ((canvas.chapterData[idx] & 0xFF) == (byte)'=')
								{
									i = idx;							//skip processing til =
									break;
								}
							}
							continue;
						}
						else if (ch == 10 && lineBreaks != 0)						//second line break ends the line
						{
							break;
						}

						if (lineBreaks == 0)
						{
							if ((ccode = (byte)(canvas.decodeChar(i, puaChar))) != 0 && ch != 0 && ch != '#' && ch != 10)			//keep decoded chars that are not tags
								canvas.sourceText[tabPointer++] = ccode;
								
						} else
						{
							// Bytes after the break are stored one below their character code, so
							// all but spaces are shifted up by 1; anything then above 127 is
							// dropped.
							if (ch != ' ')
								ch += 1;
							if ((char) ch > 127) continue;						//invalid character code
				
							canvas.translatedText[pipePointer++] = (char)ch;
						}
				
					}
					for (int a=0; a < tabWidths.length; a++)
					{
						tabWidths[a]		= 0;
						pipeWidths[a]		= 0;
						tabPos[a]			= 0;
					}
				
					tabPos[0] = 0;
					// Segment 0 begins at index 0; each '|' opens the next segment and records
					// where it starts.
					numPipeSeparators = 1;
				
				
					for (int w=0; w < tabPointer; w++)
					{
						ch = canvas.sourceText[w];

						if (ch == '|')
						{
							tabPos[numPipeSeparators] = (short)w;
							if (numPipeSeparators - 1 != 0)
								tabWidths[numPipeSeparators-1] += canvas.charWidths[32];
							numPipeSeparators++;
						}
						else if (ch == '#')
							continue;
						else if (ch == '&' )
						{
							tabWidths[numPipeSeparators-1] = (short)(tabWidths[numPipeSeparators-1] + 6);
						}
						else if ((ch & 0xFF) < 240)
						{
							tabWidths[numPipeSeparators-1] = (short)(tabWidths[numPipeSeparators-1] + 8);
						}
					}

					// The last segment is closed at the end of the data so that segment n always
					// spans tabPos[n] to tabPos[n+1].
					tabWidths[numPipeSeparators-1] += canvas.charWidths[32];
					tabPos[numPipeSeparators]		= (short)tabPointer;
					numPipeSeparators = 1;
					// -1 lets the first segment of text start at index 0 with the same "+1" used
					// after every other '|'.
					pipePos[0] = -1;

					for (int p=0; p<pipePointer; p++)
					{
						ch = (byte)canvas.translatedText[p];
			
						if (ch == '|')
						{
							pipePos[numPipeSeparators]		= (short)p;
							if (numPipeSeparators - 1 != 0)
								pipeWidths[numPipeSeparators-1] = (short)(pipeWidths[numPipeSeparators-1] + canvas.charWidths[32]);
							numPipeSeparators++;
						}
						else
							pipeWidths[numPipeSeparators-1] = (short)(pipeWidths[numPipeSeparators-1] + canvas.charWidths[ch]);
						
					}

					pipeWidths[numPipeSeparators-1] = (short)(pipeWidths[numPipeSeparators-1] + canvas.charWidths[32]);
					pipePos[numPipeSeparators]		= (short)pipePointer;

				}

				// The reference number is printed only on the first screen line of that reference.
				if (canvas.paragraphFirstLines[charRef] == curLineInPage)
				{
					g.setFont(canvas.font);
					g.drawString(""+charRef, 1, y, 0);
				}

				g.setFont(canvas.font);

				// Columns are laid out from the right edge leftwards, one segment at a time.
				int rightCol = canvas.screenWidth - canvas.rightMargin - 3;
				int leftCol = canvas.screenWidth - canvas.rightMargin - 3;

				for (int word=startChar; word < endChar; word++)
				{
					if ((word % 2) == 0)
						g.setColor(0xFF558822);
					else
						g.setColor(0x000000);

					if (canvas.lineKinds[curLineInPage] == 1)
					{
						if ((word % 2) == 0)
						{
							canvas.drawTabbedText(g, canvas.sourceText, tabPos[word], (tabPos[word + 1] - 1), y + 4, rightCol, false);
						}

						else
						{
							canvas.drawTabbedText(g, canvas.sourceText, tabPos[word], (tabPos[word+1] - 1), y + 4, rightCol, true);
						}

						// Each column steps left by the wider of its two forms so both rows line
						// up.
						if (tabWidths[word] > pipeWidths[word])
							rightCol-= tabWidths[word];
						else rightCol-= pipeWidths[word];
					}

					if (canvas.lineKinds[curLineInPage] == 2)
					{		

					{
						leftCol-= (pipeWidths[word]);
						g.drawChars(canvas.translatedText, (pipePos[word] + 1), (pipePos[word+1] - (pipePos[word] + 1)), (leftCol), y, 0);
					}

					if (tabWidths[word] > pipeWidths[word])
					{
						leftCol-= ((tabWidths[word] - pipeWidths[word]) + canvas.charWidths[32]);
					}
					}

					if (curLineInPage >= canvas.lineCount) return;
				}			//word loop ends	

				//increment y, line for that particular column draws
				
				if (canvas.lineKinds[curLineInPage] == 1) {
				// Rows of kind 1 take a fixed 28 pixels; all others take the font line height plus
				// 4.
				y += 26;
				y += 2;
				} else {
				y += canvas.lineHeight;
				y += 4;
				}

				} catch (Exception e) { e.printStackTrace(); }
			
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
}
