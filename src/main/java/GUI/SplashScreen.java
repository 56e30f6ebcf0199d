/*
 * Builds and shows a small undecorated window centred on the screen, holding a title, a detecting
 * message, an indeterminate progress bar and a Quit button. The constructor calls showSplash,
 * which sizes and positions the window, lays out the components with GroupLayout, draws a 3-pixel
 * green border and makes the window visible, so creating the object is enough to display it. Quit
 * asks for confirmation and ends the whole JVM on Yes.
 */
package GUI;

import images.CustomResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import main.mainWindowNoDetection;

public class SplashScreen extends javax.swing.JWindow{ 
		private int duration;
		public static mainWindowNoDetection frame = null;  
	    // constructor 
	    public SplashScreen( ) { 
	    	showSplash();
	    }
	    public void showSplash(){
	        // get the content pane to make the border green 
	        JPanel content = (JPanel)getContentPane(); 
	        content.setBackground(Color.white); 
			
			
	        // size and position the window 
	        int width = 463;//tam de la ventad de Detectando	
	        int height = 110;//tam de la ventad de Detectando	 
	        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize(); 
	        // For example, on a 1920x1080 screen x = (1920-463)/2 = 728 and y = (1080-110)/2 =
	        // 485. The window is then given height 138, not 110, so its centre falls 14 pixels
	        // below the screen's centre.
	        int x = (screen.width - width) / 2; 
	        int y = (screen.height - height) / 2; 
	        setBounds(x, y, width, 138); 
	      
	        // the detecting G.hn nodes message 
	        JLabel lSCT = new JLabel("G.hn Bridge Manager");//titulo de la ventana Detectin G.hn Nodes
	        lSCT.setHorizontalAlignment(SwingConstants.CENTER);  
	        JLabel	lMessage = new JLabel("    Detecting G.hn nodes...     ",SwingConstants.CENTER);//Letrero Detecting G.hn nodes. 
	          JLabel	lNull	= new JLabel("   ",SwingConstants.CENTER);
	        // the moviment bar 
	        JPanel jpDectection = new JPanel(new BorderLayout(20, 0));// Esta es la barrita horizontal que no se necesita 
	        jpDectection.setBackground(Color.white); 
	        
	        lSCT.setFont(new Font("Arial", Font.BOLD, 24));    
	       lMessage.setFont(new Font("Arial", Font.BOLD, 16));  
	         
			JProgressBar	bProgressBar	= new JProgressBar (0,100); 
			// Indeterminate mode animates continuously, so the 0 to 100 range is never shown as
			// progress.
			bProgressBar.setIndeterminate(true); 
			  
			JButton bCancel = new JButton("Quit");   
			bCancel.addActionListener (new ActionListener (){   
			    public void actionPerformed (ActionEvent evt ) { 
			        	 CustomResource ciExit = new CustomResource("exit.gif");// used for exiting 
			             	ImageIcon iiExit = ciExit.getImageIcon();  
			             	
			            // With custom options, the dialog returns the index of the chosen button,
			            // so "Yes" at index 0 matches YES_OPTION. "No" is preselected, and closing
			            // the dialog returns CLOSED_OPTION, which also keeps the program running.
			            int selection = JOptionPane.showOptionDialog(content, 
			            		"Quit G.hn Bridge Manager?", 
			            		"Quit", 
			            		JOptionPane.YES_NO_OPTION, 
			            		JOptionPane.QUESTION_MESSAGE, 
			            		iiExit,         // icon 
			            		new Object[] { "Yes", "No" },   
			            		"No");          
			            if (selection == JOptionPane.YES_OPTION) 
			            { 
							// This ends the whole JVM, not just this window, so any detection work
							// still running stops with it.
							System.exit(0); 
			        	} //if (selection==0)
			    } //actionPerformed 
			}); 
			
			// The layout is built on the content pane, the same panel that later receives the
			// green border. lNull and the empty jpDectection panel serve only as spacers; neither
			// shows any content.
			GroupLayout groupLayout = new GroupLayout(getContentPane());
			groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lSCT, GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)
								.addGap(45))
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(lMessage)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(bProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(groupLayout.createSequentialGroup()
										.addGap(106)
										.addComponent(jpDectection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addGroup(groupLayout.createSequentialGroup()
										.addPreferredGap(ComponentPlacement.UNRELATED)
										.addComponent(bCancel)))
								.addGap(10)
								.addComponent(lNull))))
			);
			groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(lSCT)
						.addGap(20)
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(18)
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(jpDectection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addComponent(lNull, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)))
							.addGroup(groupLayout.createSequentialGroup()
								.addGap(30)
								.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
									.addComponent(lMessage, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
									.addComponent(bProgressBar, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
									.addComponent(bCancel))))
						.addGap(33))
			);
			getContentPane().setLayout(groupLayout);

	        Color col = new Color(0, 255, 0); 
	       content.setBorder(BorderFactory.createLineBorder(col, 3)); 
	      
	        // The window is shown last so that it appears with its components, layout and border
	        // already in place.
	        setVisible(true); 
	    } // showSplash

	    
 }
