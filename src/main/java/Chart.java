/*
 * Shows a window that plots each row of an integer table as a coloured line graph, one point per
 * column, with the column labels along the x axis. The constructor stores the table, finds its
 * largest value to scale the y axis, and picks the window size, position and title from the style
 * code. paint then recomputes the axis geometry from the current window size on every repaint, so
 * resizing the window rescales the plot. A Close button hides and disposes the frame, and a
 * legend, whose Globals label array is chosen by style, names each row.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class Chart extends JFrame 
{
	int style;
	int	plotSizeX = 1200, plotSizeY = 800, locationX = 50, locationY = 50;
	String	title = "ETS Statistics Chart";
	
	Font	titleFont	= new Font("Courier", Font.BOLD, 12);
	FontMetrics	titleFontMetrics = this.getFontMetrics(titleFont); 
	
	
	int	titleHeight = 15; 

	/**
	 * values is indexed [row][column]; every row needs at least as many entries as labels has,
	 * because the loops below run over labels.length columns.
	 */
	int rows, columns, values[][];
		
	int xLabel = 15, yLabel = 10;

	String labels[];

	int patterns[];
	int maxLabelWidth = 8, patternWidth;
	/**
	 * marginRatio 20 leaves a margin of 1/20 of the window on each side of the plot; spacing is
	 * the pixel unit for tick length, label offsets and legend layout.
	 */
	int marginRatio = 20, spacing=10, dotSize=5;
	
	int max, min, originX, originY, xLen, yLen;

	/**
	 * Series colours, reused in order when there are more than six rows.
	 */
	Color colors[] = {
			      new Color(238,  0,  0),
			      new Color(  0,185,  0),
			      new Color(  0,  0,185),
			      new Color(205,  0,205),
			      new Color(185,185,  0),
			      new Color(  0,205,205),
		    	    };
									    
	public Chart(String labs[], int vals[][],int style) 
	{
		this.style = style;
		if (style == Globals.DETAIL)
		{
			plotSizeX = 800; plotSizeY = 600; locationX = 200; locationY = 100;
		}
		if (style == Globals.PROCTIME)
		{
			plotSizeX = 1200; plotSizeY = 800; locationX = 350; locationY = 200;
		}
		// Rows come from the value table and columns from the label count, not from the length of
		// each row.
		rows = vals.length;  columns = labs.length;
		
		values = vals;  labels = labs;  
		// max starts at 0, so it stays 0 when every value is negative; the y axis in paint always
		// runs from 0 up to max.
		max = 0;  min = 1500;
		
		for (int i=0; i<columns; i++) 
		{
			for (int j=0; j<rows; j++) 
			{
				if (values[j][i] > max) max = values[j][i];
				if (values[j][i] < min) min = values[j][i];
			}
		}
		
		patterns = new int[rows];
		
		yLen = max;
		xLen = columns * spacing;

		// With a null layout the Close button is placed only by the absolute bounds set below.
		getContentPane().setLayout(null);
		
		JButton close = new JButton("Close");
		close.addActionListener(
						new ActionListener() 
						{
							public void actionPerformed(ActionEvent e) 
							{
								// Hides the frame and then releases its native window resources.
								setVisible(false);
								dispose();
							}
						}
					);

		getContentPane().add(close);
		close.setFont(new Font("Dialog", Font.BOLD, 14));
		close.setBounds(300, 5, 80, 30);
		getRootPane().setOpaque(true);
		// paint() draws the plot over its children: paint them straight to the window, else a
		// buffered copy of them alone, without the plot, is shown when the window is uncovered
		getRootPane().setDoubleBuffered(false);
		((JComponent) getContentPane()).setDoubleBuffered(false);
		this.setSize(plotSizeX, plotSizeY);
		// DETAIL and any other unmatched style fall to the last branch and get the status-change
		// title.
		if (this.style == Globals.PROCTIME)
		{
		    					title = "ETS Processing Time Statistics";
		}    			
		else if (this.style == Globals.SKETCH)
		{
		    					title = "ETS Received vs Released Statistics";
		}    
		else
		{
		    					title = "ETS Status Change Statistics";
		}
		this.setTitle(title);
	}
	
	/**
	 * Moves the frame to the position chosen by style each time it is shown, then shows or hides
	 * it as usual.
	 */
	public void setVisible(boolean b) 
	{
		if (b)  
			this.setLocation(locationX, locationY);

		super.setVisible(b);
	}
	
	public synchronized void paint(Graphics g)
	{
	    super.paint(g);
	    g.setFont(titleFont);
	    //  first draw the x and y axes
	    
	    originX = getSize(   ).width / marginRatio; 
	    originY = (int)  (getSize(   ).height*(1-1.0/marginRatio));
	    xLen = (int) (getSize().width*(1-2.0/marginRatio));
	    yLen = (int) (getSize(   ).height*(1-2.0/marginRatio));
	    
	    g.drawLine(originX,originY,originX+xLen,originY);
	    g.drawLine(originX,originY,originX,originY-yLen);
	    
	    // label_gap spreads the 15 x labels over the columns: with 30 columns it is 30/14 = 2,
	    // labelling columns 0, 2, ..., 28.
	    int k, l, c, label_gap = columns/(xLabel-1);
	    
	 // Now draw the tick marks and labels on the x and y axes
	    
	    for (k=0; k<xLabel; k++) 
	    {
		// Odd-numbered labels sit lower than even ones, so neighbouring labels are staggered and
		// don't overlap.
		l = 1; if (k%2 == 1) l = 3; 
		c = k*label_gap;
		// Only the label index is clamped to the last label; the tick and label position still use
		// k*label_gap.
		if(c>=labels.length) c=labels.length-1;
		g.drawString(labels[c], (int) (originX+xLen*(k*label_gap*1.0)/(columns-1)) 
				       - titleFontMetrics.stringWidth(labels[c])/2,
				       originY + l * spacing);
		g.drawLine((int) (originX + xLen * (k*label_gap*1.0)/(columns-1)), originY,
				   (int) (originX + xLen * (k*label_gap*1.0)/(columns-1)), originY-spacing);
	    }
	    
	    // Ten y labels from 0 in steps of max/9: with max 90 they read 0, 10, ..., 90, and the top
	    // one lands at originY - yLen.
	    label_gap = max/(yLabel-1);
	    
	    for (k=0; k<yLabel; k++) 
	    {
	    	String label = Integer.toString(k*label_gap);
	    	g.drawString(label,originX - titleFontMetrics.stringWidth(label) - spacing,
		     (int) (originY-k*1.0*label_gap/max*yLen));
		     g.drawLine(originX, (int) (originY - yLen*(k*label_gap*1.0)/max),
		    		    originX + spacing, (int) (originY - yLen * (k*label_gap*1.0)/max )
		    		);
	    }
	    
	    int lastX, lastY, x, y;
	    
	    // plot values
	    for (k=0; k<rows; k++) 
	    {
	    	g.setColor(colors[k % colors.length]);	
		// Each row is a polyline starting at column 0 on the y axis; column l sits at
		// l/(columns-1) of xLen, so the last column lands at the end of the x axis.
		lastX = originX;  lastY = (int) (originY-values[k][0]*1.0/max*yLen);
		
		for (l=1; l<columns; l++) 
		{
		    x = (int) (originX + l*1.0/(columns-1)*xLen);
		    y = (int) (originY - values[k][l]*1.0/max*yLen);
		    g.drawLine(lastX, lastY, x, y);
		    lastX = x;  lastY = y;
		}
	    }
	    
	    int longest = 0;
	    // Each legend array needs at least rows entries; entry k gets a dot in the series colour,
	    // a short line sample at height 2*(k+1)*spacing, and its text.
	    if (this.style == Globals.SKETCH) //draw the legend
	    {
	    // the legend box is sized to the longest legend text
		for (k=0; k<rows; k++) 
		    if (longest < titleFontMetrics.stringWidth(Globals.sketchLegend[k]))
		    	longest = titleFontMetrics.stringWidth(Globals.sketchLegend[k]);
		
	    	g.setColor(Color.black);
	    	// This legend sits near the top left, starting width/10 to the right of originX: 180
	    	// for a 1200-wide window.
	    	g.drawRect(originX + 2*getSize(   ).width / marginRatio, 2*getSize(   ).height / marginRatio, 
	    			longest + 4*spacing, (Globals.sketchLegend.length+1) * 2 * spacing);
	    	for (k=0; k<rows; k++) 
		    {
		    	g.setColor(colors[k % colors.length]);
		    	g.fillOval(originX+2*getSize(   ).width / marginRatio+2*spacing-dotSize,
		    			2*getSize(   ).height / marginRatio+(2*k+1)*spacing+dotSize, 2*dotSize, 2*dotSize);
		    	g.drawLine(originX + 2*getSize(   ).width/marginRatio + spacing, 
		    		   2*getSize(   ).height/marginRatio + 2*(k+1) * spacing,
		    		   originX + 2*getSize(   ).width/marginRatio + 3*spacing, 
		    		   2*getSize(   ).height/marginRatio + 2*(k+1) * spacing);
		    	g.drawString(Globals.sketchLegend[k],originX + 2*getSize(   ).width/marginRatio + 4 * spacing,
		    					     2*getSize(   ).height/marginRatio + 2*(k+1) * spacing); 
		    }

	    }
	    else if (this.style == Globals.PROCTIME) //draw the legend
	    {
	    // the legend box is sized to the longest legend text
	    	
	    	for (k=0; k<rows; k++)
	    		if (longest < titleFontMetrics.stringWidth(Globals.processTimeLegend[k]))
	    			longest = titleFontMetrics.stringWidth(Globals.processTimeLegend[k]);
	    		// The loop above covers only the width check, so the box is drawn once, near the
	    		// top right: for width 1200 and longest 200 its left edge is 1200-120-200-40 = 840
	    		// and its right edge 1080.
	    		g.setColor(Color.black);
	    		g.drawRect(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-4*spacing, 
	    				2*getSize(   ).height/marginRatio, longest + 4*spacing, 
	    				(Globals.processTimeLegend.length+1) * 2 * spacing);
	    	for (k=0; k<rows; k++) 
	    	{
	    		g.setColor(colors[k % colors.length]);
	    		g.fillOval(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-2*spacing-dotSize, 
	    				2*getSize(   ).height/marginRatio+(2*k+1)*spacing+dotSize,2*dotSize,2*dotSize);
	    		g.drawLine(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-3*spacing, 
	    			   2*getSize(   ).height/marginRatio+2*(k+1)*spacing, 
	    			   getSize(   ).width-2*getSize(   ).width/marginRatio-longest-spacing, 
	    				2*getSize(   ).height/marginRatio+2*(k+1)*spacing);
	    		g.drawString(Globals.processTimeLegend[k],getSize(   ).width-2*getSize(   ).width/marginRatio-longest,
	    					     2*getSize(   ).height/marginRatio+2*(k+1)*spacing); 
	    }
	}
	else
	{
	    // the legend box is sized to the longest legend text
		
		for (k=0; k<rows; k++)
			if (longest < titleFontMetrics.stringWidth(Globals.detailLegend[k]))
				longest = titleFontMetrics.stringWidth(Globals.detailLegend[k]);
		// Uses the same top-right layout as the processing-time legend, with the detail labels,
		// for every style other than SKETCH and PROCTIME.
		g.setColor(Color.black);
		g.drawRect(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-4*spacing, 
				2*getSize(   ).height/marginRatio, longest + 4*spacing, 
				(Globals.detailLegend.length+1) * 2 * spacing);
		for (k=0; k<rows; k++) 
		{
		    	g.setColor(colors[k % colors.length]);
		    	g.fillOval(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-2*spacing-dotSize, 
		    			2*getSize(   ).height/marginRatio+(2*k+1)*spacing+dotSize,2*dotSize,2*dotSize);
		    	g.drawLine(getSize(   ).width-2*getSize(   ).width/marginRatio-longest-3*spacing, 
		    		   2*getSize(   ).height/marginRatio+2*(k+1)*spacing, 
		    		   getSize(   ).width-2*getSize(   ).width/marginRatio-longest-spacing, 
		    		   2*getSize(   ).height/marginRatio+2*(k+1)*spacing);
		    	g.drawString(Globals.detailLegend[k],getSize(   ).width-2*getSize(   ).width/marginRatio-longest,
		    					     2*getSize(   ).height/marginRatio+2*(k+1)*spacing); 
		}
	}
}
}
