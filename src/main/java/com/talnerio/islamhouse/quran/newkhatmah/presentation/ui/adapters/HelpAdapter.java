/*
 * Pairs question and answer strings by index into HelpItem objects, shows each pair in a help_item
 * row, and passes the bound item to the listener when a row is tapped.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.util.ArabicText;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    /**
     * The question list is kept only for getItemCount; the items built from it are what get bound.
     */
    private List<String> questions;
    private List<HelpItem> items;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnHelpClickListener listener;

    public interface OnHelpClickListener {
        public void onItemClick(HelpItem item);
    }

    /**
     * An inner, non-static class, so a HelpItem can only be created through an adapter instance,
     * as buildItems does.
     */
    public class HelpItem {
        private String answer;
        private String question;

        public String getQuestion() {
            return this.question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return this.answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {
        public final TextView answerView;
        public final View root;
        public final TextView questionView;
        public HelpItem item;
        
        public HelpViewHolder(View view) {
            super(view);
            this.root = view;
            this.questionView = (TextView) view.findViewById(R.id.questionsTV);
            this.answerView = (TextView) view.findViewById(R.id.answersTV);
            // Questions use the typeface for style true and answers the one for style false.
            this.questionView.setTypeface(ArabicText.getTypefaceForStyle(true));
            this.answerView.setTypeface(ArabicText.getTypefaceForStyle(false));
        }
    }

    public HelpAdapter(Context context, List<String> questions, List<String> answers, OnHelpClickListener listener) {
        this.questions = questions;
        this.listener = listener;
        this.items = buildItems(questions, answers);
    }

    /**
     * Loops over the questions, so the answers list needs at least as many entries or answers.get
     * throws IndexOutOfBoundsException; extra answers are ignored.
     */
    private List<HelpItem> buildItems(List<String> questions, List<String> answers) {
        List<HelpItem> helpItems = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            HelpItem item = new HelpItem();
            item.setQuestion(questions.get(i));
            item.setAnswer(answers.get(i));
            helpItems.add(item);
        }
        return helpItems;
    }

    /**
     * Counts questions rather than items; both lists have the same length because items is built
     * once from questions in the constructor.
     */
    public int getItemCount() {
        return this.questions.size();
    }

    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false));
    }

    public void onBindViewHolder(HelpViewHolder holder, int position) {
        // Stores the item on the holder so the click listener reports the item of the latest bind,
        // even after the holder is recycled.
        holder.item = this.items.get(position);
        holder.answerView.setText(this.items.get(position).getAnswer());
        holder.questionView.setText(this.items.get(position).getQuestion());
        holder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (HelpAdapter.this.listener != null) {
                    HelpAdapter.this.listener.onItemClick(holder.item);
                }
            }
        });
    }
}
